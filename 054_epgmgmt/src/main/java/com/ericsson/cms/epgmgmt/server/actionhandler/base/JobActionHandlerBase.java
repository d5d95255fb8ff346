/*
 * Abstract base that gives job-related handlers four Spring-injected services: a task manager, a
 * job executor, a job manager and a conflict data manager. Each private field is filled by its
 * autowired setter and exposed through a getter, and the class itself calls none of them.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler.base;

import com.ericsson.cms.epgmgmt.service.IJobManager;
import com.ericsson.cms.epgmgmt.service.ITaskJobExecutor;
import com.ericsson.cms.epgmgmt.service.ITaskManager;

import com.ericsson.cms.epgmgmt.service.IConflictDataManger;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class JobActionHandlerBase {
	private ITaskManager taskManager;
	private ITaskJobExecutor jobExecutor;
	private IJobManager jobManager;

	public ITaskManager getTaskManager() {
		return taskManager;
	}

	@Autowired
	public void setTaskManager(ITaskManager taskManager) {
		this.taskManager = taskManager;
	}

	public ITaskJobExecutor getJobExecutor() {
		return jobExecutor;
	}

	@Autowired
	public void setJobExecutor(ITaskJobExecutor jobExecutor) {
		this.jobExecutor = jobExecutor;
	}

	public IJobManager getJobManager() {
		return jobManager;
	}

	@Autowired
	public void setJobManager(IJobManager jobManager) {
		this.jobManager = jobManager;
	}

	/**
	 * Injected the same way as the other three fields; where the field sits in the class has no
	 * effect on wiring.
	 */
	private IConflictDataManger conflictDataManger;

	public IConflictDataManger getConflictDataManger() {
		return conflictDataManger;
	}

	@Autowired
	public void setConflictDataManger(IConflictDataManger conflictDataManger) {
		this.conflictDataManger = conflictDataManger;
	}
}
