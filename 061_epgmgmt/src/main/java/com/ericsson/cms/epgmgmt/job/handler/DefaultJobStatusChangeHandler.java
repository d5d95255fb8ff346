package com.ericsson.cms.epgmgmt.job.handler;

import com.ericsson.cms.epgmgmt.cluster.HazelcastManager;
import com.ericsson.cms.epgmgmt.cluster.accessor.JobDataMapAccessor;
import com.ericsson.cms.epgmgmt.cluster.data.JobStatusData;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.job.Job;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Default job status change handler.
 *
 */
public class DefaultJobStatusChangeHandler implements JobStatusChangeHandler {

    private JobDataMapAccessor accessor;

    private HazelcastManager hazelcastManager;

    @Override
    public void onChange(Job job) {
        // Publishing happens only in cluster mode, so a standalone server never touches the
        // distributed job status map.
        if (hazelcastManager.isActive() && canPublish(job)) {
            accessor.publishJobStatus(new JobStatusData(job, hazelcastManager.getLocalServer()));
        }
    }

    /**
     * Judge if job info can be published.
     *
     * @param job
     *            job to be checked
     * @return if can publish job to hazelcast data map
     */
    private boolean canPublish(Job job) {
        JobStatusData jsd = accessor.getJobStatus(job.getTask().getId());
        // A record blocks this server only when it belongs to another member that the manager
        // still reports as working; a missing record, a record from a down member or our own
        // record always allows publishing.
        if (jsd != null && hazelcastManager.isRemoteSeverWork(jsd.getMember())
                && !hazelcastManager.getLocalServer().equals(jsd.getMember())) {
            JobStatusEnum status = jsd.getJobStatus();
            // Another live member's RUNNING status is kept unless this job is itself RUNNING, so a
            // local non-running change cannot overwrite a remote running job.
            return job.getJobEntity().getStatus() == JobStatusEnum.RUNNING
                    || status != JobStatusEnum.RUNNING;
        }

        return true;
    }

    /**
     * @param accessor
     *            the accessor to set
     */
    @Autowired
    public void setJobStatusMapAccessor(JobDataMapAccessor accessor) {
        this.accessor = accessor;
    }

    /**
     * @param hazelcastManager
     *            the hazelcastManager to set
     */
    @Autowired
    public void setHazelcastManager(HazelcastManager hazelcastManager) {
        this.hazelcastManager = hazelcastManager;
    }
}
