/*
 * Works out the run order of a chain of tasks, and tells whether a task's direct followers include
 * a metadata enhancer. A task names its followers in a setting whose JSON maps a type-dependent
 * key to a list of task UUIDs. getOrder walks from a given task depth-first, fetching followers
 * through the task manager and listing each task's id before its followers' ids. The task manager
 * must be injected through the setter before either public method is called.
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

public class TaskOrderRetriever {

    private ITaskManager taskManager;

    public List<Long> getOrder(Task currentTask) {
        return midTraverse(currentTask);
    }

    /**
     * Example: A is followed by [B, C] and B by [D], giving [A, B, D, C].
     */
    private List<Long> midTraverse(Task currentTask) {
        List<Long> orders = new ArrayList<>();
        orders.add(currentTask.getId());
        List<String> followingIds = getFollowingTaskUuids(currentTask);
        if (CollectionUtils.isEmpty(followingIds)) {
            return orders;
        }
        for (String uuid : followingIds) {
            // A task reached along two paths is listed once for each path.
            orders.addAll(midTraverse(taskManager.getTaskByUuid(uuid)));
        }
        return orders;
    }


    private List<String> getFollowingTaskUuids(Task task) {
        // INGEST tasks keep followers under "FollowingIngestion" and every other type under
        // "FollowingExport"; the same string is both the setting key and the JSON key.
        String followingKey = (task.getType() == TaskTypeEnum.INGEST ? "FollowingIngestion" : "FollowingExport");
        List<String> taskUuidList = new ArrayList<>();
        for (TaskSetting ts : task.getTaskSettings()) {
            if (StringUtils.equals(followingKey, ts.getKey())) {
                Map<String, List<String>> setting = JsonUtil.parseJsonToListMap(ts.getSetting());
                // Only the first matching setting counts; the list is null if the JSON lacks the
                // key, which the callers' isEmpty checks accept.
                taskUuidList = setting.get(followingKey);
                return taskUuidList;
            }
        }
        return taskUuidList;
    }

    /**
     * Current task followed by Metadata Enhancer task ?
     * */
    public boolean isTaskFollowedByMETask(Task task) {
        // Only direct followers are checked; the loop stops at the first enhancer.
        List<String> followingIds = getFollowingTaskUuids(task);
        if(!CollectionUtils.isEmpty(followingIds)) {
            for (String uuid : followingIds) {
                Task fllowTask = taskManager.getTaskByUuid(uuid);
                if(fllowTask.isEnhancer()) return true;
            }
        }

        return false;
    }

    @Autowired
    public void setTaskManager(ITaskManager taskManager) {
        this.taskManager = taskManager;
    }
}
