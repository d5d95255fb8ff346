/*
 * Builds the string keys for cluster data about jobs: a job status per task, a job token per task
 * and trigger time, a token per partner, and a recovery entry per job. Each key starts with PREFIX
 * and joins its parts with "-". For example, getJobStatusKey(42) gives "epg-job-status-42". The
 * getJobTokenKey overloads derive the same key from a job status record or from a running job, so
 * both lead to one entry.
 */
package com.ericsson.cms.epgmgmt.cluster.util;

import com.ericsson.cms.epgmgmt.cluster.data.JobStatusData;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTriggerTypeEnum;
import com.ericsson.cms.epgmgmt.service.IJob;
import com.ericsson.cms.epgmgmt.utility.time.CalendarUtil;

import java.util.Date;

public final class KeyUtil {
	/**
	 * Only the builder's starting size; longer keys still build correctly.
	 */
	private static final int INITIAL_CAPACITY = 50;

	private static final String DELIMITER = "-";

	public static final String PREFIX = "epg";

	public static final String KEY_JOB_STATUS = "job-status";

	private static final String TASK_ID_PREFIX = "task";

	private static final String PARTNER_ID_PREFIX = "partner";

	private static final String RECOVER_PREFIX = "recover-job";

	private KeyUtil() {

	}

	public static String getJobStatusKey(long taskId) {
		return new StringBuilder(INITIAL_CAPACITY).append(PREFIX)
				.append(DELIMITER).append(KEY_JOB_STATUS).append(DELIMITER)
				.append(taskId).toString();
	}

	/**
	 * Task 7 with no trigger time gives "epg-task-7". With a time, "-" and the time formatted as
	 * "yyyy-MM-dd HH:mm" are appended, so triggers within the same minute share a key.
	 */
	public static String getJobTokenKey(long taskId, Date triggerTime) {
		StringBuilder builder = new StringBuilder(INITIAL_CAPACITY)
				.append(PREFIX).append(DELIMITER).append(TASK_ID_PREFIX)
				.append(DELIMITER).append(taskId);
		if (triggerTime != null) {
			builder.append(DELIMITER).append(
					CalendarUtil.formatString(triggerTime, "yyyy-MM-dd HH:mm"));
		}
		return builder.toString();
	}

	/**
	 * Manual triggers pass null, so their key has no time part; other trigger types use the
	 * recorded trigger time.
	 */
	public static String getJobTokenKey(JobStatusData jobStatusData) {
		return getJobTokenKey(
				jobStatusData.getTaskId(),
				jobStatusData.getTriggerType() != TaskTriggerTypeEnum.MANUAL ? jobStatusData
						.getTriggerTime()
						: null);
	}

	/**
	 * Applies the same manual rule from the job's task. The time comes from the context entry
	 * "trigger.time" and is cast to Date, so that entry must be a Date or absent.
	 */
	public static String getJobTokenKey(IJob job) {
		return getJobTokenKey(
				job.getTask().getId(),
				job.getTask().getTriggerType() == TaskTriggerTypeEnum.MANUAL ? null
						: (Date) job.getContext().get("trigger.time"));
	}

	public static String getJobPartnerTokenKey(String partnerId) {
		return new StringBuilder(INITIAL_CAPACITY).append(PREFIX)
				.append(DELIMITER).append(PARTNER_ID_PREFIX).append(DELIMITER)
				.append(partnerId).toString();
	}

	/**
	 * Keyed by job id rather than task id, e.g. "epg-recover-job-" followed by the id.
	 */
	public static String getJobRecoverKey(long jobId) {
		return new StringBuilder(INITIAL_CAPACITY).append(PREFIX)
				.append(DELIMITER).append(RECOVER_PREFIX).append(DELIMITER)
				.append(jobId).toString();
	}

}
