/*
 * Answers whether any task of a partner currently has a job in progress. It loads the partner's
 * tasks from the task manager, looks up each task's job in the task job executor, and returns TRUE
 * at the first job whose status JobStatusEnum counts as proceeding. Both collaborators are
 * injected by Spring through setters.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.service.IJob;
import com.ericsson.cms.epgmgmt.service.ITaskJobExecutor;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.shared.BooleanResult;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.IsPartnerTasksRunningAction;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class IsPartnerTasksRunningActionHandler implements
		ActionHandler<IsPartnerTasksRunningAction, BooleanResult> {

	private ITaskManager taskManager;
	
	private ITaskJobExecutor jobExecutor;

	@Override
	public Class<IsPartnerTasksRunningAction> getActionType() {
		return IsPartnerTasksRunningAction.class;
	}

	@Override
	public BooleanResult execute(IsPartnerTasksRunningAction action)
			throws DispatchException {

		List<Task> tasks = taskManager.getTasksForPartner(action.getId());

		// A null task list means nothing can be running, so the answer is FALSE rather than an
		// error; an empty list reaches the same answer through the loop.
		if (tasks == null) {
			return BooleanResult.FALSE;
		}
		
		// Stops at the first running job, and the remaining tasks are not checked.
		for(Task t : tasks){
			
			IJob job = jobExecutor.getTaskJob(t.getId());
			
			if(isJobRunning(job)){
				return BooleanResult.TRUE;
			}
		}

		return BooleanResult.FALSE;
	}
	
	/**
	 * A task with no job in the executor counts as not running.
	 */
	private boolean isJobRunning(IJob job){
		return job != null && JobStatusEnum.isTaskStatusInProceeding(job.getJobEntity().getStatus());
	}

	@Autowired
	public void setTaskManager(ITaskManager taskManager) {
		this.taskManager = taskManager;
	}
	
	@Autowired
	public void setJobExecutor(ITaskJobExecutor jobExecutor) {
		this.jobExecutor = jobExecutor;
	}

}
