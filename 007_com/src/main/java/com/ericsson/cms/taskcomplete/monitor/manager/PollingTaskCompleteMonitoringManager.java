/*
 * Supplies one shared monitoring manager for title-delete task entries; it overrides the base
 * manager's factory hook so the monitor it is given is a title-deletion monitor.
 */
package com.ericsson.cms.taskcomplete.monitor.manager;

import com.ericsson.cms.taskcomplete.monitor.BaseTaskCompleteMonitor;
import com.ericsson.cms.taskcomplete.monitor.BaseTaskCompleteMonitoringManager;
import com.ericsson.cms.taskcomplete.monitor.entity.TitleDeleteTaskEntry;

public class PollingTaskCompleteMonitoringManager extends BaseTaskCompleteMonitoringManager<TitleDeleteTaskEntry> {
    /**
     * Private, so callers reach the one instance only through getInstance.
     */
    private PollingTaskCompleteMonitoringManager() {
    }

    private static final PollingTaskCompleteMonitoringManager DEFAULT = new PollingTaskCompleteMonitoringManager();

    public static synchronized PollingTaskCompleteMonitoringManager getInstance() {
        return DEFAULT;
    }

    @Override
    protected BaseTaskCompleteMonitor<TitleDeleteTaskEntry> createTaskCompleteMonitorThread() {
        return new TitleDeletionTaskCompleteMonitor();
    }

}
