/*
 * Supplies the base task-completion monitoring manager, typed on MediaFirstIngestStatusCache, with
 * one shared manager instance. The base class asks this manager for its monitor thread, and each
 * monitor it gets is bound back to this manager.
 */
package com.ericsson.cms.mediafirst.notification;

import com.ericsson.cms.taskcomplete.monitor.BaseTaskCompleteMonitor;
import com.ericsson.cms.taskcomplete.monitor.BaseTaskCompleteMonitoringManager;

public class MediaFirstIngestStatusMonitorManager extends
		BaseTaskCompleteMonitoringManager<MediaFirstIngestStatusCache> {
	/**
	 * Created when the class loads, so the instance exists before any getInstance call.
	 */
	private static MediaFirstIngestStatusMonitorManager monitorManager = new MediaFirstIngestStatusMonitorManager();

	/**
	 * Returns the instance built at class load; nothing is created lazily here.
	 */
	public static synchronized MediaFirstIngestStatusMonitorManager getInstance()
			throws Exception {
		return monitorManager;
	}

	@Override
	protected BaseTaskCompleteMonitor<MediaFirstIngestStatusCache> createTaskCompleteMonitorThread() {
		return new MediaFirstIngestStatusMonitor(this);
	}
}
