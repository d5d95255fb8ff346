package com.sysavio.workflow.resourcemanager.mgmt.heartbeat;

/**
 * Told of each heartbeat outcome of the resource a heartbeat strategy watches.
 */
public interface HeartBeatListener
{
	void heartbeatSuccess( ResourceHeartBeatEvent event );

	void heartbeatFailure( ResourceHeartBeatEvent event );
}
