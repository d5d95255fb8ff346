/*
 * Serializable Callable carrying only a task id; when called it looks up the jobExecutor bean and
 * returns whether its local jobs for that task can be cancelled.
 */
package com.ericsson.cms.epgmgmt.job;

import com.ericsson.cms.epgmgmt.lifecycle.ApplicationContextUtil;
import com.ericsson.cms.epgmgmt.service.ITaskJobExecutor;

import java.io.Serializable;
import java.util.concurrent.Callable;

/**
 * Asks the local job executor whether the jobs of a task can be cancelled.
 */
public final class CancellableChecker implements Callable<Boolean>, Serializable {

	private static final long serialVersionUID = 1L;

	private final long taskId;

	public CancellableChecker(long taskId) {
		this.taskId = taskId;
	}

	@Override
	public Boolean call() throws Exception {
		// Looked up at call time, so no bean is held in serialized state.
		ITaskJobExecutor jobExecutor = (ITaskJobExecutor) ApplicationContextUtil.getBean("jobExecutor", ITaskJobExecutor.class);
		return jobExecutor.isLocalJobCancellableForTask(this.taskId);
	}

}
