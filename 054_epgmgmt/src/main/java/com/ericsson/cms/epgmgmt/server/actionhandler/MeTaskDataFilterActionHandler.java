/*
 * Reports whether the id in the request is referenced by the FollowingIngestion setting of any
 * ingest task. execute scans every task from the base class's task manager and skips tasks that
 * are not ingest tasks. For each remaining task it asks the helper for the list of referenced ids,
 * and it stops at the first list that contains the id.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.TaskSetting;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.UIJobMapping;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.TaskActionHandlerBase;
import com.ericsson.cms.epgmgmt.shared.BooleanResult;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.MeTaskDataFilterAction;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class MeTaskDataFilterActionHandler extends TaskActionHandlerBase implements ActionHandler<MeTaskDataFilterAction, BooleanResult> {
    private static Logger logger = LoggerFactory.getLogger(MeTaskDataFilterActionHandler.class);
    private UIJobMapping jobMapping;

    @Override
    public Class<MeTaskDataFilterAction> getActionType() {
        return MeTaskDataFilterAction.class;
    }

    @Override
    public BooleanResult execute(MeTaskDataFilterAction action) throws DispatchException {
        List<Task> tasks = getTaskManager().getTasks();
        boolean reference = false;
        for (Task task : tasks) {
            if (task.getType() != TaskTypeEnum.INGEST) {
                continue;
            }
            List<String> taskSetting = getFollowingTaskSetting(task);
            logger.info("task id {} taskSetting {}", task.getId(), taskSetting);
            logger.info("MeTaskDataFilterAction id {}", action.getId());
            // Ids are compared as strings, so a list entry must equal String.valueOf of the id
            // exactly; a task without the setting yields null and counts as no reference. Because
            // reference is overwritten on each pass, the loop must break on the first hit.
            reference = (taskSetting != null && taskSetting.contains(String.valueOf(action.getId())));
            if (reference) {
                break;
            }
        }

        return new BooleanResult(reference);
    }

    @SuppressWarnings("unchecked")
    private List<String> getFollowingTaskSetting(Task task) {
        for (TaskSetting ts : task.getTaskSettings()) {
            if ("FollowingIngestion".equals(ts.getKey())) {
                List<String> followingTaskUuidList = JsonUtil.parseJsonToListMap(ts.getSetting()).get("FollowingIngestion");
                return followingTaskUuidList;
            }
        }
        return null;
    }

    @Autowired
    public void setJobMapping(UIJobMapping jobMapping) {
        this.jobMapping = jobMapping;
    }

}
