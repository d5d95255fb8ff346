/*
 * Builds a flat list of task ids in pre-order depth-first order: each task's id comes first,
 * followed by the orders of its following tasks in their listed sequence. Following tasks are
 * named by uuid in a JSON task setting whose key depends on the task type, and each one is loaded
 * through the task manager.
 */
package com.ericsson.cms.epgmgmt.job;

import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.TaskSetting;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

/**
 * Do depth first traverse to get orders
 */
public class TaskOrderRetriever {

    private ITaskManager taskManager;

    public List<Long> getOrder(Task currentTask) {
        return midTraverse(currentTask);
    }

    private List<Long> midTraverse(Task currentTask) {
        List<Long> orders = new ArrayList<>();

        // The parent comes before its children. Example: if A follows on to [B, C] and B to [D],
        // the result is [A, B, D, C].
        orders.add(currentTask.getId());

        List<String> followingIds = getFollowingTaskUuids(currentTask);

        if (CollectionUtils.isEmpty(followingIds)) {
            return orders;
        }

        for (String uuid : followingIds) {
            // There is no visited set, so a task reachable through two parents is listed once per
            // path.
            orders.addAll(midTraverse(taskManager.getTaskByUuid(uuid)));
        }
        return orders;
    }

    private List<String> getFollowingTaskUuids(Task task) {
        // INGEST tasks use the ingestion key; every other type uses the export key.
        String followingKey = (task.getType() == TaskTypeEnum.INGEST) ? "FollowingIngestion" : "FollowingExport";
        List<String> taskUuidList = new ArrayList<>();
        for (TaskSetting ts : task.getTaskSettings()) {
            if (StringUtils.equals(followingKey, ts.getKey())) {
                Map<String, List<String>> setting = JsonUtil.parseJsonToListMap(ts.getSetting());
                // Only the first matching setting is read. If its JSON lacks the key, get yields
                // null, which midTraverse's isEmpty check treats as no following tasks.
                taskUuidList = setting.get(followingKey);
                return taskUuidList;
            }
        }
        return taskUuidList;
    }

    @Autowired
    public void setTaskManager(ITaskManager taskManager) {
        this.taskManager = taskManager;
    }

}
