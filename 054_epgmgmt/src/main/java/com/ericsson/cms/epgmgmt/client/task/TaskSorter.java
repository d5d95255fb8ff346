package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.model.UIOrderedTask;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.UITaskTrigger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders a partner's tasks by follow-up: each task that is triggered by another task of the list
 * (its "subscribe to" task, by uuid or id) comes right after that task, one level deeper and one
 * step later in the chain; the other tasks start chains (level 1, order 1) in their given order.
 */
public final class TaskSorter {

    private TaskSorter() {
    }

    public static List<UIOrderedTask> sortByFollowUpOrder(List<UITask> tasks) {
        Map<String, UIOrderedTask> byKey = new LinkedHashMap<String, UIOrderedTask>();
        List<UIOrderedTask> ordered = new ArrayList<UIOrderedTask>();
        if (tasks == null) {
            return ordered;
        }
        List<UIOrderedTask> all = new ArrayList<UIOrderedTask>();
        for (UITask task : tasks) {
            UIOrderedTask o = new UIOrderedTask(task);
            all.add(o);
            byKey.put(String.valueOf(task.getId()), o);
            if (task.getUuid() != null) {
                byKey.put(task.getUuid(), o);
            }
        }
        List<UIOrderedTask> roots = new ArrayList<UIOrderedTask>();
        for (UIOrderedTask o : all) {
            UIOrderedTask parent = null;
            UITaskTrigger trigger = o.getUiTaskTrigger();
            if (trigger != null && trigger.getTriggeredByTask() != null) {
                parent = byKey.get(trigger.getTriggeredByTask());
            }
            if (parent != null && parent != o) {
                parent.getChildTasks().add(o);
            } else {
                roots.add(o);
            }
        }
        for (UIOrderedTask root : roots) {
            add(root, 1, 1, ordered);
        }
        for (UIOrderedTask o : all) {
            add(o, 1, 1, ordered);
        }
        return ordered;
    }

    private static void add(UIOrderedTask task, int level, int order, List<UIOrderedTask> out) {
        if (out.contains(task)) {
            return;
        }
        task.setLevel(level);
        task.setOrder(order);
        out.add(task);
        for (UIOrderedTask child : task.getChildTasks()) {
            add(child, level + 1, order + 1, out);
        }
    }
}
