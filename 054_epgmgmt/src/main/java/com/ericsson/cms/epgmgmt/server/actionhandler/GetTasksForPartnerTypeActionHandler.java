/*
 * Returns either every ingest task or every export task, across all partners, chosen by the
 * partner type in the action and converted for the UI with the injected job mapping. No
 * per-partner filter and no plugin enrichment is applied. Errors are logged and replaced by a
 * DispatchException with a fixed message, so the cause reaches only the log.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.enumeration.PartnerType;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.UIJobMapping;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.TaskActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.TaskUtil;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetTasksForPartnerTypeAction;
import com.ericsson.cms.epgmgmt.shared.TasksResult;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class GetTasksForPartnerTypeActionHandler extends TaskActionHandlerBase implements
		ActionHandler<GetTasksForPartnerTypeAction, TasksResult> {

	private static Logger logger = LoggerFactory.getLogger(GetTasksForPartnerTypeActionHandler.class);
	
	private UIJobMapping jobMapping;

	/**
	 * {@inheritDoc}
	 *
	 * @return the class type.
	 */
	@Override
	public Class<GetTasksForPartnerTypeAction> getActionType() {
		return GetTasksForPartnerTypeAction.class;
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
	public TasksResult execute(GetTasksForPartnerTypeAction action) throws DispatchException {
		try {
			// Only PartnerType.Provider selects ingest tasks; any other value, null included,
			// makes the comparison false and selects export tasks.
			List<Task> originalTaskList = (action.getPartnerType() == PartnerType.Provider) ? 
					getTaskManager().getIngestTasks() : getTaskManager().getExportTasks();
			// Both branches share one conversion, so the result has the same form whichever list
			// was chosen.
			List<UITask> uiTaskList = TaskUtil.convertList(originalTaskList, this.jobMapping);
			return new TasksResult(uiTaskList);
		} catch (Exception e) {
			logger.error("error", e);
			throw new DispatchException("Get tasks fail");
		}
	}

    @Autowired
    public void setJobMapping(UIJobMapping jobMapping) {
        this.jobMapping = jobMapping;
    }
}
