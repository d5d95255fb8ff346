/*
 * Lists the id and name of each task that belongs to one partner, as key-name pairs. Tasks come
 * from the task manager inherited from TaskActionHandlerBase. A null or empty list yields an empty
 * result. Any exception is logged and replaced by a DispatchException with a fixed message, so the
 * caller never sees the cause.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.TaskActionHandlerBase;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetTaskKeyNameListAction;
import com.ericsson.cms.epgmgmt.shared.KeyNameListResult;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class GetTaskKeyNameListActionHandler extends TaskActionHandlerBase implements
		ActionHandler<GetTaskKeyNameListAction, KeyNameListResult<Long, String>> {

	private static Logger logger = LoggerFactory.getLogger(GetTaskKeyNameListActionHandler.class);

	/**
	 * {@inheritDoc}
	 *
	 * @return the class type.
	 */
	@Override
	public Class<GetTaskKeyNameListAction> getActionType() {
		return GetTaskKeyNameListAction.class;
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
	public KeyNameListResult<Long, String> execute(GetTaskKeyNameListAction action)
			throws DispatchException {

		try {
			KeyNameListResult<Long, String> keyNameListResult = new KeyNameListResult<Long, String>();

			List<Task> tasks = this.getTaskManager().getTasksForPartner(action.getPartnerId());
			if (tasks != null && tasks.size() > 0) {
				for (Task task : tasks) {
					// Each task adds its id as key and its name as value, in the order the task
					// manager returns them.
					keyNameListResult.add(task.getId(), task.getName());
				}
			}
			return keyNameListResult;
		} catch (Exception e) {
			// The cause reaches only the log.
			logger.error("error", e);
			throw new DispatchException("Get tasks fail");
		}
	}

}
