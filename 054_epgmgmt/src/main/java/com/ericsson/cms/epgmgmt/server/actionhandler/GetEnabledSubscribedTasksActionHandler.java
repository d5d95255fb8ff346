/*
 * Looks up the task named by the action and asks the task manager for the tasks subscribed to it.
 * It returns only the enabled subscribers, each converted to a UI task. The task manager comes
 * from TaskActionHandlerBase.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.TaskActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.TaskUtil;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetEnabledSubscribedTasksAction;
import com.ericsson.cms.epgmgmt.shared.GetEnabledSubscribedTasksResult;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityExistsException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class GetEnabledSubscribedTasksActionHandler extends TaskActionHandlerBase
		implements
			ActionHandler<GetEnabledSubscribedTasksAction, GetEnabledSubscribedTasksResult> {

	private static Logger logger = LoggerFactory.getLogger(GetEnabledSubscribedTasksActionHandler.class);

	@Override
	public Class<GetEnabledSubscribedTasksAction> getActionType() {
		return GetEnabledSubscribedTasksAction.class;
	}

	@Override
	public GetEnabledSubscribedTasksResult execute(GetEnabledSubscribedTasksAction action) throws DispatchException {
		// A hash set, so converted tasks that compare equal are kept once and the subscribers'
		// order is not kept.
		Set<UITask> publishTasks = new HashSet<UITask>();
		try {
			// The task entity is fetched first and passed whole to getSubscribers.
			List<Task> tasks = getTaskManager().getSubscribers(getTaskManager().getTask(action.getTaskId()));
			for (Task task : tasks) {
				if (task.isEnabled()) {
					publishTasks.add(TaskUtil.convert(task));
				}
			}
		} catch (EntityExistsException e) {
			logger.error("error", e);
		}
		return new GetEnabledSubscribedTasksResult(publishTasks);
	}

}
