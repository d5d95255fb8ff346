/*
 * Abstract base that gives handler subclasses three Spring-injected collaborators: a task manager,
 * a job manager and a Hazelcast manager. Each is set by its own autowired setter and read back
 * through a getter, and none is used here.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler.base;

import com.ericsson.cms.epgmgmt.cluster.HazelcastManager;
import com.ericsson.cms.epgmgmt.service.IJobManager;
import com.ericsson.cms.epgmgmt.service.ITaskManager;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class ExecutionLogActionHandlerBase {
	private ITaskManager taskManager;
	private IJobManager jobManager;
	private HazelcastManager hazelcastManager;

	public HazelcastManager getHazelcastManager() {
		return hazelcastManager;
	}

	/**
	 * Autowiring is required by default, so the context fails to start if no matching bean exists.
	 */
	@Autowired
	public void setHazelcastManager(HazelcastManager hazelcastManager) {
		this.hazelcastManager = hazelcastManager;
	}

	public ITaskManager getTaskManager() {
		return taskManager;
	}

	@Autowired
	public void setTaskManager(ITaskManager taskManager) {
		this.taskManager = taskManager;
	}

	public IJobManager getJobManager() {
		return jobManager;
	}

	@Autowired
	public void setJobManager(IJobManager jobManager) {
		this.jobManager = jobManager;
	}
}
