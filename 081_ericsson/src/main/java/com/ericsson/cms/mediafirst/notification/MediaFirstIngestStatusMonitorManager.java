/*
 * A lazily created singleton that gives the monitor its registry of MediaFirstIngestStatusCache
 * entries and builds a new MediaFirstIngestStatusMonitor whenever a monitor thread is requested.
 * getInstance is synchronized, so concurrent first calls still create only one manager and one
 * registry.
 */
package com.ericsson.cms.mediafirst.notification;

import com.ericsson.cms.taskcomplete.monitor.AbstractTaskCompleteMonitoringManager;
import com.ericsson.cms.taskcomplete.monitor.BaseTaskCompleteMonitor;
import com.ericsson.cms.taskcomplete.monitor.registry.TaskRegistryImpl;

public class MediaFirstIngestStatusMonitorManager extends AbstractTaskCompleteMonitoringManager<MediaFirstIngestStatusCache> {

	private MediaFirstIngestStatusMonitorManager() {
		super();
		setTaskRegistry(new TaskRegistryImpl<MediaFirstIngestStatusCache>(MediaFirstIngestStatusCache.class));

	}

	private static MediaFirstIngestStatusMonitorManager monitorManager = null;

	public static synchronized MediaFirstIngestStatusMonitorManager getInstance() {
		if (monitorManager == null) {
			monitorManager = new MediaFirstIngestStatusMonitorManager();
        }
		return monitorManager;
	}

	@Override
	protected BaseTaskCompleteMonitor<MediaFirstIngestStatusCache> createTaskCompleteMonitorThread() {
		return new MediaFirstIngestStatusMonitor();
	}
}
