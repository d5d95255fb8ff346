package com.sysavio.workflow.resourcemanager.mgmt.heartbeat;

import com.sysavio.workflow.resourcemanager.entities.Resource;

import java.util.Map;

/**
 * Watches whether a resource is alive and tells its listeners of each outcome.
 */
public interface HeartBeatStrategy
{
	void setResource( Resource resource );

	/** The management properties of the resource type (plugin descriptor). */
	void setConfiguration( Map<String, String> configuration );

	void addHeartBeatListener( HeartBeatListener listener );

	void startHeartBeatMonitor();

	void stopHeartBeatMonitor();

	boolean isMonitoringHeartBeats();
}
