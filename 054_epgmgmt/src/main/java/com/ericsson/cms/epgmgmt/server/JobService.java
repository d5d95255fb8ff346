/*
 * Lets remote clients cancel or start the job of a stored task. Both calls look the task up by id
 * through the task manager and then hand it to the job executor. An unknown id is ignored
 * silently.
 */
package com.ericsson.cms.epgmgmt.server;

import com.ericsson.cms.epgmgmt.client.rpc.IEPGJobService;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.lifecycle.ApplicationContextUtil;
import com.ericsson.cms.epgmgmt.service.ITaskJobExecutor;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

public class JobService implements IEPGJobService, NeptuneRemoteService {
	private static ITaskManager taskManager;
	private static ITaskJobExecutor jobExecutor;

	/**
	 * Each construction reassigns both static fields, so all instances share the latest beans.
	 */
	public JobService() {
		taskManager = ApplicationContextUtil.getBean("taskManager", ITaskManager.class);
		jobExecutor = ApplicationContextUtil.getBean("jobExecutor", ITaskJobExecutor.class);
	}

	@Override
	public String getRelativePath() {
		return "service/epgmgmt/IEPGJobService";
	}

	@Override
	public Class<?> getServiceImplementation() {
		return this.getClass();
	}

	@Override
	public void cancel(long taskId) throws NeptuneException {
		Task task = taskManager.getTask(taskId);
		// A missing task is not an error; the call simply does nothing.
		if (task != null) {
			jobExecutor.stopJobForTask(task);
		}
	}

	@Override
	public void startTask(long taskId) {
		Task task = taskManager.getTask(taskId);
		// Only tasks marked manual can be started this way. Other tasks are skipped without any
		// error.
		if (task != null && task.isManual()) {
			jobExecutor.startTask(task);
		}
	}
}
