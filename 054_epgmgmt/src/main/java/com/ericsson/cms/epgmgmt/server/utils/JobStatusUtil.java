/*
 * Maps job status values from the entity enum onto the UI enum constant by constant, and tells
 * whether a status is terminal.
 */
package com.ericsson.cms.epgmgmt.server.utils;

import com.ericsson.cms.epgmgmt.client.model.enumeration.JobStatus;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;

public final class JobStatusUtil {
    private JobStatusUtil() {
    }

    public static JobStatus getJobStatus(JobStatusEnum jobStatus) {
        if (jobStatus == null) {
            // A null status stays null rather than falling into the COMPLETED default.
            return null;
        }

        switch (jobStatus) {
            case QUEUING:
                return JobStatus.QUEUING;
            case RUNNING:
                return JobStatus.RUNNING;
            case CANCELD:
                return JobStatus.CANCELD;
            case COMPLETED:
                return JobStatus.COMPLETED;
            case FAILDED:
                return JobStatus.FAILDED;
            case SUSPENDED:
                return JobStatus.SUSPENDED;
            case TRANSFER:
                return JobStatus.TRANSFER;
            default:
                return JobStatus.COMPLETED;
        }
    }

    public static boolean isFinished(JobStatusEnum status) {
        // Only CANCELD, COMPLETED and FAILDED count as finished. QUEUING, RUNNING, SUSPENDED,
        // TRANSFER and null all return false.
        return ((status == JobStatusEnum.CANCELD) || (status == JobStatusEnum.COMPLETED) || (status == JobStatusEnum.FAILDED));
    }
}
