package com.sysavio.workflow.core.queue.monitor;

/**
 * Management view of a queue (exposed as an MBean).
 */
public interface IQueueMonitor {

	/** @return mean milliseconds an item waited */
	long getAverageDelay();

	/** @return the largest size seen */
	int getMaxSize();

	int getSize();

	/** @return items inserted since start */
	int getTotal();

	void flush();
}
