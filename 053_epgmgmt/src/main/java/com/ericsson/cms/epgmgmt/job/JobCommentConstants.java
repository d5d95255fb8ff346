/*
 * Message keys for job comments: unknown failure, recovery from failure, takeover from another
 * node, jobs queued or running at shutdown, rerun from the last unfinished step, and not enough
 * memory. The values are dotted keys, not display text.
 */
package com.ericsson.cms.epgmgmt.job;

public class JobCommentConstants {
    public static final String FAIL_UNKNOW = "job.comments.fail.reason.unknown";
    public static final String RECOVER_FROM_FAILURE = "job.comments.recovery.from.failure";
    public static final String TAKE_OVER_FROM_OTHER = "job.comments.recovery.takeover";
    public static final String QUEUED_WHILE_SHUTDOWN = "job.comments.queued.while.shutdown";
    public static final String RUNNING_WHILE_SHUTDOWN = "job.comments.running.while.shutdown";
    public static final String RERUN_FROM_LAST_UNFINISHED = "job.comments.rerun.from.shutdown";
    public static final String NOT_ENOUGH_MEMORY = "job.comments.not.enough.memory";
}
