/*
 * Single-method contract for cancelling a job identified by a string ID.
 */
package com.ericsson.cms.epgmgmt.service;

public interface IJobManagement {
	void cancelJob(String jobID);
}
