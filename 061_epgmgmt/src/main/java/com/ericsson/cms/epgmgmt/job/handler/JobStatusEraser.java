/*
 * Cleans up after a finished job. It closes the job's trace when the job has a positive id and its
 * context has no "marked.for.recovery" entry. Then, only while the Hazelcast cluster is active, it
 * erases the task's status from the shared job data map. For a manually triggered task it also
 * releases the job token keyed by the task id.
 */
package com.ericsson.cms.epgmgmt.job.handler;

import com.ericsson.cms.epgmgmt.cluster.HazelcastManager;
import com.ericsson.cms.epgmgmt.cluster.accessor.JobDataMapAccessor;
import com.ericsson.cms.epgmgmt.cluster.util.KeyUtil;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTriggerTypeEnum;
import com.ericsson.cms.epgmgmt.entitymanager.JobTraceManager;
import com.ericsson.cms.epgmgmt.job.PostEventHandler;
import com.ericsson.cms.epgmgmt.service.IJob;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Remove the finished job status from hazelcast distributed map.
 *
 */
public class JobStatusEraser implements PostEventHandler {

    private JobDataMapAccessor jobDataMapAccessor;

    private HazelcastManager hazelcastManager;

    private JobTraceManager jobTraceManager;

    @Override
    public void afterJobDone(IJob job) {
        // A job with an id of zero or below, or one whose context holds any "marked.for.recovery"
        // value, keeps its trace open.
        if (job.getId() > 0 && job.getContext().get("marked.for.recovery") == null) {
            jobTraceManager.finishJobTrace(job.getId());
        }

        // When the cluster is inactive, the status map and token are not touched, though the trace
        // step above still runs.
        if (hazelcastManager.isActive()) {
            jobDataMapAccessor.eraseJobStatus(job.getTask().getId());
            // Tokens are released only for manual tasks, with the key built from the task id and a
            // null second argument.
            if (job.getTask().getTriggerType() == TaskTriggerTypeEnum.MANUAL) {
                hazelcastManager.releaseToken(KeyUtil.getJobTokenKey(job.getTask().getId(), null));
            }
        }
    }

    /**
     * @param jobDataMapAccessor
     *            the jobDataMapAccessor to set
     */
    @Autowired
    public void setJobDataMapAccessor(JobDataMapAccessor jobDataMapAccessor) {
        this.jobDataMapAccessor = jobDataMapAccessor;
    }

    /**
     * @param hazelcastManager
     *            the hazelcastManager to set
     */
    @Autowired
    public void setHazelcastManager(HazelcastManager hazelcastManager) {
        this.hazelcastManager = hazelcastManager;
    }

    /**
     * @param jobTraceManager
     *            the jobTraceManager to set
     */
    @Autowired
    public void setJobTraceManager(JobTraceManager jobTraceManager) {
        this.jobTraceManager = jobTraceManager;
    }
}
