package com.ericsson.cms.epgmgmt.job.recovery;

import com.ericsson.cms.epgmgmt.cluster.HazelcastManager;
import com.ericsson.cms.epgmgmt.cluster.accessor.JobDataMapAccessor;
import com.ericsson.cms.epgmgmt.cluster.util.KeyUtil;
import com.ericsson.cms.epgmgmt.dto.JobCommentsDto;
import com.ericsson.cms.epgmgmt.entity.JobEntity;
import com.ericsson.cms.epgmgmt.entity.JobTrace;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTriggerTypeEnum;
import com.ericsson.cms.epgmgmt.service.IJobManager;
import com.ericsson.cms.epgmgmt.service.IJobTraceManager;
import com.ericsson.cms.epgmgmt.service.ITaskJobExecutor;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base for recoverers that close a dead job and may restart its task; collaborators are set by
 * Spring through the setters below.
 */
public abstract class AbstractJobRecoverer implements JobRecoverer {

	private ITaskJobExecutor taskJobExecutor;

	private ITaskManager taskManager;

	private IJobManager jobManager;

	private IJobTraceManager jobTraceManager;

	private RecoverJobChecker recoverJobChecker;

	private HazelcastManager hazelcastManager;

	private JobDataMapAccessor jobDataMapAccessor;


	/**
	 * Marks a running job as failed, finishes its trace and releases the
	 * tokens held by this node.
	 * 
	 * @param jobTrace
	 *            the trace of the job to finish
	 * @throws Exception
	 */
	protected void finishedFailureJob(final JobTrace jobTrace) throws Exception {
		final JobEntity jobEntity = jobTrace.getJob();
		// Only a job still RUNNING is marked failed and rewritten; a job already in another status
		// keeps its status and comments.
		if (jobEntity.getStatus() == JobStatusEnum.RUNNING) {
			jobEntity.setStatus(JobStatusEnum.FAILDED);

			JobCommentsDto comments = new JobCommentsDto();
			// Existing comments JSON is read back so its other fields survive; a blank value
			// starts from an empty DTO.
			if (StringUtils.isNotBlank(jobEntity.getComments())) {
				comments = (JobCommentsDto) JsonUtil.readObject(jobEntity.getComments(), JobCommentsDto.class);
			}
			// This is a message key, and it replaces any comment text already stored.
			comments.setComments("job.comments.fail.reason.unknown");
			jobEntity.setComments(JsonUtil.writeValue(comments));
			getJobManager().update(jobEntity);
		}

		// The trace is always closed, even when the job was no longer running, so it is not picked
		// up again as unfinished.
		jobTrace.setFinished(true);
		getJobDataMapAccessor().eraseJobStatus(jobEntity.getTaskId());
		getJobTraceManager().updateJobTrace(jobTrace);

		// remove tokens which are hosted by this node
		cleanSelfToken(KeyUtil.getJobTokenKey(jobEntity.getTaskId(), jobEntity.getTriggerType() == TaskTriggerTypeEnum.MANUAL ? null : jobEntity.getTriggerDate()));
		// Manual jobs use a token key without a trigger date, so the same key shape must be
		// rebuilt here or the token stays held.
		cleanSelfToken(KeyUtil.getJobPartnerTokenKey(String.valueOf(jobEntity.getPartnerId())));
	}

	/**
	 * Releases the token if it is held by this node.
	 * 
	 * @param tokenKey
	 */
	private void cleanSelfToken(final String tokenKey) {
		Object node = hazelcastManager.getTokenMap().get(tokenKey);
		// The identity check is a shortcut; equals covers a different object for the same server.
		// Tokens owned by other nodes are left alone.
		if (node != null && (node == hazelcastManager.getLocalServer() || node.equals(hazelcastManager.getLocalServer()))) {
			hazelcastManager.releaseToken(tokenKey);
		}
	}

	/**
	 * @return the taskJobExecutor
	 */
	public ITaskJobExecutor getTaskJobExecutor() {
		return taskJobExecutor;
	}

	/**
	 * @param taskJobExecutor
	 *            the taskJobExecutor to set
	 */
	@Autowired
	public void setTaskJobExecutor(ITaskJobExecutor taskJobExecutor) {
		this.taskJobExecutor = taskJobExecutor;
	}

	/**
	 * @return the taskManager
	 */
	public ITaskManager getTaskManager() {
		return taskManager;
	}

	/**
	 * @param taskManager
	 *            the taskManager to set
	 */
	@Autowired
	public void setTaskManager(ITaskManager taskManager) {
		this.taskManager = taskManager;
	}

	/**
	 * @return the jobManager
	 */
	public IJobManager getJobManager() {
		return jobManager;
	}

	/**
	 * @param jobManager
	 *            the jobManager to set
	 */
	@Autowired
	public void setJobManager(IJobManager jobManager) {
		this.jobManager = jobManager;
	}

	/**
	 * @return the jobTraceManager
	 */
	public IJobTraceManager getJobTraceManager() {
		return jobTraceManager;
	}

	/**
	 * @param jobTraceManager
	 *            the jobTraceManager to set
	 */
	@Autowired
	public void setJobTraceManager(IJobTraceManager jobTraceManager) {
		this.jobTraceManager = jobTraceManager;
	}

	/**
	 * @return the recoverJobChecker
	 */
	public RecoverJobChecker getRecoverJobChecker() {
		return recoverJobChecker;
	}

	/**
	 * @param recoverJobChecker
	 *            the recoverJobChecker to set
	 */
	@Autowired
	public void setRecoverJobChecker(RecoverJobChecker recoverJobChecker) {
		this.recoverJobChecker = recoverJobChecker;
	}

	/**
	 * @return the hazelcastManager
	 */
	public HazelcastManager getHazelcastManager() {
		return hazelcastManager;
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
	 * @return the jobDataMapAccessor
	 */
	public JobDataMapAccessor getJobDataMapAccessor() {
		return jobDataMapAccessor;
	}

	/**
	 * @param jobDataMapAccessor
	 *            the jobDataMapAccessor to set
	 */
	@Autowired
	public void setJobDataMapAccessor(JobDataMapAccessor jobDataMapAccessor) {
		this.jobDataMapAccessor = jobDataMapAccessor;
	}

}
