/*
 * After a job completes, starts the next enabled task in the chain held under the task.order
 * context entry, a list of task ids. The same list is handed to the started task, so its job can
 * continue the chain when it completes in turn. At most one task is started per completion.
 */
package com.ericsson.cms.epgmgmt.job.handler;

import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.job.PostEventHandler;
import com.ericsson.cms.epgmgmt.service.IJob;
import com.ericsson.cms.epgmgmt.service.ITaskJobExecutor;
import com.ericsson.cms.epgmgmt.service.ITaskManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

/**
 * Post job done handler to bootstrap the following task
 */
public class FollowingTaskHandler implements PostEventHandler {

    private ITaskManager taskManager;
    private ITaskJobExecutor jobExecutor;

    @Override
    public void afterJobDone(IJob job) {
        if (!jobHasFollowingTaks(job)) {
            return;
        }
        Task currentTask = job.getTask();
        List<Long> ids = (List<Long>) job.getContext().get("task.order");
        // Nothing happens when the list is missing or empty, or when the current task is not part
        // of the chain.
        if (CollectionUtils.isEmpty(ids) || !ids.contains(currentTask.getId())) {
            return;
        }

        // indexOf uses the first occurrence. Example: with order [5, 8, 9] and current task 8,
        // index is 2, so task 9 is tried next. If the current task is last, index equals the size
        // and the loop is skipped.
        int index = ids.indexOf(currentTask.getId()) + 1;

        // start the first enabled task after the current one
        while (index < ids.size()) {
            Task next = taskManager.getTask(ids.get(index++).longValue());
            // Missing or disabled tasks are skipped. If 9 were disabled and no later id existed,
            // nothing would start.
            if (next != null && next.isEnabled()) {
                Map<String, Object> params = new HashMap<>();
                // The chain list is passed on as it is, so the next job looks up its own position
                // in the same order.
                params.put("task.order", job.getContext().get("task.order"));
                jobExecutor.startTask(next, params);
                break;
            }
        }
    }

    private boolean jobHasFollowingTaks(IJob job) {
        boolean isCompleted = job.getJobEntity().getStatus() == JobStatusEnum.COMPLETED;
        return isCompleted && job.getContext().containsKey("task.order");
    }

    @Autowired
    public void setTaskManager(ITaskManager taskManager) {
        this.taskManager = taskManager;
    }

    @Autowired
    public void setJobExecutor(ITaskJobExecutor jobExecutor) {
        this.jobExecutor = jobExecutor;
    }

}
