package com.ericsson.cms.epgmgmt.job.recovery;

/**
 * Implementations return how many jobs they restarted, 0 when none.
 */
public interface JobRecoverer {

	/**
	 * @return the number of recovered jobs
	 */
	public int recover();
}
