package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.JobEntity;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;

import java.util.Map;

import org.apache.camel.Processor;

public interface IJob {
	/**
	 * Error codes are plain String constants. Callers compare them as text.
	 */
	String ERR_NO_FILES = "ERR_NO_FILES";
	String ERR_NO_INGEST_FILE = "ERR_NO_INGEST_FILE";
	String ERR_NO_EXPORT_RESULT = "ERR_NO_EXPORT_RESULT";
	String ERR_SFTP_AUTH_FAIL = "ERR_SFTP_AUTH_FAIL";
	String ERR_TASK_EXECUTING = "ERR_TASK_EXECUTING";
	String ERR_CANCELLED = "ERR_CANCELLED";
	String ERR_FILE_MISSING = "ERR_FILE_MISSING";

	/**
	 * Errorcode indicating file fetch failure.
	 */
	String ERR_RETRIEVE_FILE = "ERR_RETRIEVE_FILE";
	String ERR_QUEUE_FULL = "ERR_QUEUE_FULL";
	String ERR_UNKNOWN = "ERR_UNKNOWN";
	String ERR_TASK_ALREADY_STARTED = "ERR_TASK_ALREADY_STARTED";

	/**
	 * User file name for storing SFTP key before task is created.
	 */
	String SFTP_KEY_TMP_FILE = "SFTP_KEY_TMP_FILE";
	String BACKUP_SFTP_KEP_TMP_FILE = "BACKUP_SFTP_KEY_TMP_FILE";

	String ERR_NODE_REBOOT = "ERR_NODE_REBOOT";
	String ERR_NOT_ENOUGH_MEMORY = "ERR_NOT_ENOUGH_MEMORY";
	String ERR_NO_PLUGIN_FILE = "ERR_NO_PLUGIN_FILE";
	String ERR_NOT_ENOUGH_SPACE = "ERR_NOT_ENOUGH_SPACE";
	
	JobEntity getJobEntity();
	
	void setJobEntity(JobEntity jobEntity);

	String getId();

	void cancel();

	/**
	 * Whole-job progress. setCurStepProgress covers only the current step.
	 */
	void setProgress(int progress);

	void setStatus(JobStatusEnum status);

	int getProgress();

	boolean isCanceled();

	Task getTask();

	/**
	 * Overload with no Processor to run after the step finishes.
	 */
	void stepStart(String step);

	/**
	 * @param step
	 * @param handlerAfterFinish
	 *            When the job is completed, handlerAfterFinish will be the Processor to handle next steps option.<br/>
	 *            When the job is canceled, handlerAfterFinish will be skipped.
	 */
	void stepStart(String step, Processor handlerAfterFinish);

	/**
	 * stepEnd and stepError each take the same step name given to stepStart.
	 */
	void stepEnd(String step);

	void stepError(String step);

	void setCurStepProgress(int progress);

	Map<String, Object> getContext();

	boolean isCancellable();

	String getIdString();

	void loadSteps();

    String getDefaultEndPointFile();

    Endpoint getBackupEndpoint();

    String getJobEntityErrorKey();

    String getJobEntityErrorMsg();

    void setJobEntityErroKey(String errorKey);

    void setJobEntityErrorMsg(String msg);

    boolean isFailedToAuth();

    boolean isFailedStatus();
}
