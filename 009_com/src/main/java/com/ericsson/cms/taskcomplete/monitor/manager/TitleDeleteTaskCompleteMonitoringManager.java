/*
 * Holds the single process-wide manager for title-delete tasks. Its task registry is shared by two
 * dispatchers: the registration dispatcher adds entries, and the purge-completion dispatcher
 * reads, notifies and removes them.
 */
package com.ericsson.cms.taskcomplete.monitor.manager;

import com.ericsson.cms.taskcomplete.monitor.AbstractTaskCompleteMonitoringManager;
import com.ericsson.cms.taskcomplete.monitor.BaseTaskCompleteMonitor;
import com.ericsson.cms.taskcomplete.monitor.entity.TitleDeleteTaskEntry;
import com.ericsson.cms.taskcomplete.monitor.registry.ITaskRegistry;
import com.ericsson.cms.taskcomplete.monitor.registry.TaskRegistryImpl;

public class TitleDeleteTaskCompleteMonitoringManager extends AbstractTaskCompleteMonitoringManager<TitleDeleteTaskEntry> {

  private static TitleDeleteTaskCompleteMonitoringManager DEFAULT = null;

  private TitleDeleteTaskCompleteMonitoringManager() {
    super();
    // The registry is built for TitleDeleteTaskEntry, so it stores the same entry type that both
    // dispatchers register and read.
    setTaskRegistry((ITaskRegistry) new TaskRegistryImpl(TitleDeleteTaskEntry.class));
  }

  /**
   * Synchronized so that concurrent first calls create only one instance, and every caller shares
   * one registry.
   */
  public static synchronized TitleDeleteTaskCompleteMonitoringManager getInstance() {
    if (DEFAULT == null) {
      DEFAULT = new TitleDeleteTaskCompleteMonitoringManager();
    }

    return DEFAULT;
  }

  @Override
  protected BaseTaskCompleteMonitor<TitleDeleteTaskEntry> createTaskCompleteMonitorThread() {
    // no monitor thread is used for title delete tasks
    return null;
  }
}
