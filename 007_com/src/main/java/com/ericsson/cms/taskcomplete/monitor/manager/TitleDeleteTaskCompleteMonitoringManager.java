/*
 * Lazily creates one shared manager for title-deletion tasks and wires it to a task registry typed
 * for TitleDeleteTaskEntry. getInstance is synchronized, so concurrent first calls build only one
 * instance, and the private constructor blocks construction from outside. The monitor and the
 * registration dispatcher both reach the same registry through it. Each
 * createTaskCompleteMonitorThread call yields a fresh TitleDeletionTaskCompleteMonitor.
 */
package com.ericsson.cms.taskcomplete.monitor.manager;

import com.ericsson.cms.taskcomplete.monitor.AbstractTaskCompleteMonitoringManager;
import com.ericsson.cms.taskcomplete.monitor.BaseTaskCompleteMonitor;
import com.ericsson.cms.taskcomplete.monitor.entity.TitleDeleteTaskEntry;
import com.ericsson.cms.taskcomplete.monitor.registry.ITaskRegistry;
import com.ericsson.cms.taskcomplete.monitor.registry.TaskRegistryImpl;

public class TitleDeleteTaskCompleteMonitoringManager extends AbstractTaskCompleteMonitoringManager<TitleDeleteTaskEntry>{

    private static TitleDeleteTaskCompleteMonitoringManager DEFAULT;

    private TitleDeleteTaskCompleteMonitoringManager() {
        super.setTaskRegistry((ITaskRegistry<TitleDeleteTaskEntry>) new TaskRegistryImpl<TitleDeleteTaskEntry>(TitleDeleteTaskEntry.class));
    }

    public static synchronized TitleDeleteTaskCompleteMonitoringManager getInstance() {
        if (DEFAULT == null) {
            DEFAULT = new TitleDeleteTaskCompleteMonitoringManager();
        }
        return DEFAULT;
    }

    protected BaseTaskCompleteMonitor<TitleDeleteTaskEntry> createTaskCompleteMonitorThread() {
        return new TitleDeletionTaskCompleteMonitor();
    }

}
