package com.ericsson.cms.epgmgmt.job;

import com.ericsson.cms.epgmgmt.service.IJob;

/**
 * PostEventHandler
 */
public interface PostEventHandler {

	/**
	 * @param job
	 */
	void afterJobDone(IJob job);
}
