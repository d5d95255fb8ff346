/*
 * Builds, for one provider, the lists of enabled tasks that receive its data, and marks which of
 * those tasks have a job in progress. execute first collects the enabled subscribers of each task
 * returned for the numeric partner id. It then collects the enabled export tasks found by the
 * provider uuid, converts both lists through TaskUtil with the injected job mapping, and asks the
 * job executor about each converted task. Any exception along the way is logged and rethrown as a
 * DispatchException with a fixed message. The three collaborators are set by Spring setter
 * injection and must be present before execute runs.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.SubscribersAndExportTaks;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.UIJobMapping;
import com.ericsson.cms.epgmgmt.server.utils.TaskUtil;
import com.ericsson.cms.epgmgmt.service.IJob;
import com.ericsson.cms.epgmgmt.service.ITaskJobExecutor;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetSubscribersAndExportTasksAction;
import com.ericsson.cms.epgmgmt.shared.GetSubscribersAndExportTasksResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Handler for GetSubscribersAndExportTasksAction.
 * 
 * 
 */
@Component
@Lazy
public class GetSubscribersAndExportTasksActionHandler implements
		ActionHandler<GetSubscribersAndExportTasksAction, GetSubscribersAndExportTasksResult> {

	private static Logger logger = LoggerFactory.getLogger(GetSubscribersAndExportTasksActionHandler.class);

	/**
	 * Supplies the partner's tasks, the subscribers of each task and the provider's export tasks.
	 */
	private ITaskManager taskManager;
	/**
	 * Queried once per receiver task id to find the job currently held for it, if any.
	 */
	private ITaskJobExecutor jobExecutor;
	private UIJobMapping jobMapping;

	/**
	 * {@inheritDoc}
	 *
	 * @return the class type.
	 */
	@Override
	public Class<GetSubscribersAndExportTasksAction> getActionType() {
		return GetSubscribersAndExportTasksAction.class;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @param action
	 *            the action.
	 * @throws DispatchException
	 *             - exception.
	 * @return The dispatchable result.
	 */
	@Override
	public GetSubscribersAndExportTasksResult execute(GetSubscribersAndExportTasksAction action)
			throws DispatchException {

		try {
			SubscribersAndExportTaks subscribersAndExportTaks = new SubscribersAndExportTaks();

			// Subscribers are looked up by the numeric provider id, while export tasks below use
			// the provider uuid, so the action must carry both.
			List<UITask> subscribers = getEnableSubscribersForProvider(action.getProviderId());
			subscribersAndExportTaks.setSubscribers(subscribers);

			List<UITask> exportTasks = getEnableExportTasksForProvider(action.getProviderUuid());
			subscribersAndExportTaks.setExportTask(exportTasks);

			// A task returned both as a subscriber and as an export task appears twice in this
			// list; the HashSet built below keeps one copy of entries that UITask.equals treats as
			// equal.
			List<UITask> receiverTasks = new ArrayList<UITask>(subscribers);
			receiverTasks.addAll(exportTasks);

			// Each entry costs one executor lookup; for example, two subscribers and one export
			// task mean three job lookups.
			List<UITask> runningReceiverTasks = new ArrayList<UITask>();
			for (UITask task : receiverTasks) {
				if (isRunningTask(task)) {
					runningReceiverTasks.add(task);
				}
			}
			subscribersAndExportTaks.setRunningReceiverTasks(new HashSet<UITask>(runningReceiverTasks));

			return new GetSubscribersAndExportTasksResult(subscribersAndExportTaks);
		} catch (Exception e) {
			// The cause goes only to the log; the thrown exception carries a fixed message.
			logger.error("error", e);
			throw new DispatchException("Get subscribers and export tasks fail");
		}
	}

	/**
	 * For each task returned for the partner, asks the task manager for its subscribers and keeps
	 * the enabled ones in the order found. A null task list, or a null subscriber list for one
	 * task, contributes nothing instead of raising an error.
	 */
	private List<UITask> getEnableSubscribersForProvider(long providerId) throws Exception {
		List<Task> ingestTasks = taskManager.getTasksForPartner(providerId);
		if (ingestTasks == null) {
			return new ArrayList<UITask>();
		}

		List<Task> exportTasks = new ArrayList<Task>();
		for (Task ingestTask : ingestTasks) {
			List<Task> subscribers = taskManager.getSubscribers(ingestTask);
			if (subscribers == null) {
				continue;
			}
			for (Task subscriber : subscribers) {
				if (subscriber.isEnabled()) {
					exportTasks.add(subscriber);
				}
			}
		}
		return TaskUtil.convertList(exportTasks, this.jobMapping);
	}

	/**
	 * Keeps only the enabled export tasks of the provider identified by uuid, in the order the
	 * task manager returns them.
	 */
	private List<UITask> getEnableExportTasksForProvider(String providerUuid) throws Exception {
		List<Task> tempExportTasks = taskManager.getAllExportTasksForProvider(providerUuid);

		List<Task> exportTasks = new ArrayList<Task>();
		for (Task exportTask : tempExportTasks) {
			if (exportTask.isEnabled()) {
				exportTasks.add(exportTask);
			}
		}

		return TaskUtil.convertList(exportTasks, this.jobMapping);
	}

	/**
	 * A task counts as running only when the executor holds a job for its id and JobStatusEnum
	 * treats that job's status as in progress.
	 */
	private boolean isRunningTask(UITask task) {
		IJob job = jobExecutor.getTaskJob(task.getId());
		if (isJobRunning(job)) {
			return true;
		}
		return false;
	}

	/**
	 * A null job means no job is held for the task, which counts as not running; the null test
	 * comes first, so getJobEntity is only called on a real job.
	 */
	private boolean isJobRunning(IJob job) {
		return job != null
				&& JobStatusEnum.isTaskStatusInProceeding(job.getJobEntity().getStatus());
	}

	@Autowired
	public void setTaskManager(ITaskManager taskManager) {
		this.taskManager = taskManager;
	}

	@Autowired
	public void setJobExecutor(ITaskJobExecutor jobExecutor) {
		this.jobExecutor = jobExecutor;
	}

	@Autowired
	public void setJobMapping(UIJobMapping jobMapping) {
		this.jobMapping = jobMapping;
	}

}
