/*
 * Fetches the task subscribed to a given export task through the task manager inherited from
 * TaskActionHandlerBase and returns it converted by TaskUtil.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.TaskActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.TaskUtil;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetSubscribedTaskAction;
import com.ericsson.cms.epgmgmt.shared.TaskResult;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class GetSubscribedTaskActionHandler extends TaskActionHandlerBase implements ActionHandler<GetSubscribedTaskAction, TaskResult> {

    @Override
    public Class<GetSubscribedTaskAction> getActionType() {
        return GetSubscribedTaskAction.class;
    }

    @Override
    public TaskResult execute(GetSubscribedTaskAction action) throws DispatchException {
        TaskResult result = new TaskResult();
        Task ingestTask = getTaskManager().getSubscribedTask(action.getExportTaskId());
        // When no task is found, the result comes back with no task set instead of failing, so
        // callers must check for an empty result.
        if (ingestTask != null) {
            result.setTask(TaskUtil.convert(ingestTask));
        }
        return result;
    }
}
