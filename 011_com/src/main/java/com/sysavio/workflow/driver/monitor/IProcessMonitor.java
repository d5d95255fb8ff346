package com.sysavio.workflow.driver.monitor;

/**
 * Process counts published as a JMX MBean (cumulative, current processes, current branches).
 */
public interface IProcessMonitor
{
	long getStarted();

	long getCompleted();

	long getFailed();

	long getQueued();

	long getBranched();

	/** @return started less completed and failed */
	long getRunning();
}
