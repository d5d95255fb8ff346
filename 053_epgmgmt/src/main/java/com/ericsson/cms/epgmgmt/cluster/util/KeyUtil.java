package com.ericsson.cms.epgmgmt.cluster.util;

import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTriggerTypeEnum;
import com.ericsson.cms.epgmgmt.utility.time.CalendarUtil;

import java.util.Date;

/**
 * Utility class for cluster based keys.<br>
 * <br>
 * 
 */
public final class KeyUtil {
    /**
     * Enough for a 19-digit task id, the delimiter and the 23-character seconds pattern (19 + 1 +
     * 23 = 43), so the builder never grows.
     */
    private static final int INITIAL_CAPACITY = 50;
    private static final String DELIMITER = "-";

    /** Key for status of execution job. */
    public static final String KEY_JOB_STATUS = "job-status";

    private KeyUtil() {
        // No public constructor for this utility class.
    }

    /**
     * Returns a unique key for job per Task and trigger date & time. This is created based on supplied relative epg information with "-" as a delimiter.
     * 
     * @param taskId
     *            ID of the task
     * @param triggerType
     *            Task trigger type.
     * @param triggerTime
     *            Task trigger time.
     * @return Unique Job Key.
     */
    public static String getJobId(final long taskId, final TaskTriggerTypeEnum triggerType, final Date triggerTime) {
        // Checked first so that a null date fails with a clear message instead of failing inside
        // the formatter.
        if (triggerTime == null) {
            throw new IllegalArgumentException("Trigger date cannot be null.");
        }

        // When trigger type is not schedule, include seconds and milliseconds in key id to make it as a unique entry always. Else it will override each other keys if call within same minutes.
        return new StringBuilder(KeyUtil.INITIAL_CAPACITY).append(taskId)
                .append(KeyUtil.DELIMITER)
                .append(triggerType == TaskTriggerTypeEnum.SCHEDULE ? CalendarUtil.formatString(triggerTime, "yyyy-MM-dd-HH-mm")
                        : CalendarUtil.formatString(triggerTime, "yyyy-MM-dd-HH-mm-ss-SSS"))
                .toString();
    }
}
