/*
 * Requests job status as a JobStatusListResult and carries no parameters.
 */
package com.ericsson.cms.epgmgmt.shared;

public class GetAllJobStatusAction implements Action<JobStatusListResult>{
    public GetAllJobStatusAction() {
    }
}
