package com.ericsson.cms.epgmgmt.job;

/**
 * This class defines constants for job
 * comments.
 */
public class JobCommentConstants {

	/**
	 * The job message for job end 
	 * with FAIL status and can not determine a reason. 
	 */
	public static final String FAIL_UNKNOW = "job.comments.fail.reason.unknown";

	/**
	 * The job message to indicate on MA that the job
	 * is being recovered from a failed node.
	 */
	public static final String RECOVER_FROM_OTHER = "job.comments.recovery.from.failure";
	
	/**
	 * The job message to indicate on MA that the job
	 * is being taken over from a failing node
	 * during graceful shutdown.
	 */
	public static final String TAKE_OVER_FROM_OTHER = "job.comments.recovery.takeover";

	/**
	 * The job message to indicate on MA that the job 
	 * had not been started when MA was shutdown.
	 */
	public static final String QUEUED_WHILE_SHUTDOWN = "job.comments.queued.while.shutdown";

	/**
	 * The job message to indicate on MA that
	 * the job was started when MA was shutdown.
	 */
	public static final String RUNNING_WHILE_SHUTDOWN = "job.comments.running.while.shutdown";
	
	/**
	 * The job message to indicate on MA that
	 * the job was rerun because MA was shutdown,
	 * when target MA is started up, it will continued
	 * executing based on the unfinished step.
	 */
	public static final String RERUN_FROM_LAST_UNFINISHED = "job.comments.rerun.from.shutdown";
	
	/**
	 * The job message to indicate on MA that
	 * that memory space was less than physical
	 * remaining memory size even if ending programe.
	 */
	public static final String NOT_ENOUGH_MEMORY = "job.comments.not.enough.memory";
	
}
