package com.ericsson.cms.scheduler;

import com.ericsson.cms.scheduler.entities.Job;

/**
 * Returns a "location" of something being scheduled, could be a file name, a full path to a dir,
 * e-mail, sms, or anything else that has a meaning for the Job. These values will be merged
 * into a Job History. 
 */
public interface IHistoryTokenProvider {
	
	/**
	 * Returns the token for the given job; the value is merged into that job's history record.
	 */
	public String getHistoryToken(Job job);
}
