package com.ericsson.cms.epgmgmt.job;

import com.ericsson.cms.epgmgmt.service.IJob;

/**
 * PreEventHandler
 */
public interface PreEventHandler {

	/**
	 * @param job
	 */
	void beforeJobStart(final IJob job);

}
