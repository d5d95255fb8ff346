package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.JobTrace;

import java.util.Date;
import java.util.List;

/**
 * The traces of job runs per cluster node (JobTraceManager).
 */
public interface IJobTraceManager {

    JobTrace createJobTrace(JobTrace jobTrace);

    JobTrace updateJobTrace(JobTrace jobTrace);

    JobTrace getJobTrace(long jobId);

    /** The last unfinished trace of the node at this address and port, or null. */
    JobTrace getJobTrace(String ip, int port);

    List<JobTrace> getUnfinishedJobs();

    void finishJobTrace(long jobId);

    /** Removes the traces started before the date; returns how many. */
    int removeExpiredJobs(Date startDate);
}
