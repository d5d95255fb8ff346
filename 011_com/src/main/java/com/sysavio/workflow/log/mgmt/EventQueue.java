/*
 * Adapts a LogQueueDrainer to the IQueueMonitor interface by answering each size, delay and count
 * query with the drainer's current figures, while flush does nothing.
 */
package com.sysavio.workflow.log.mgmt;

import com.sysavio.workflow.core.queue.monitor.IQueueMonitor;
import com.sysavio.workflow.log.LogQueueDrainer;

public class EventQueue implements IQueueMonitor {
	
	private LogQueueDrainer drainer;
	
	public EventQueue (LogQueueDrainer drainer) {
		this.drainer = drainer;
	}
	
	@Override
	public void flush () {
		// not implemented	
	}
	
	@Override
	public int getSize () {
		return drainer.getQueueSize();
	}
	
	@Override
	public long getAverageDelay () {
		return drainer.getAverageQueueDelay();
	}

	@Override
	public int getTotal () {
		// Narrows the drainer's long count to int, so counts above Integer.MAX_VALUE wrap around.
		return (int) drainer.getAdded();
	}

	@Override
	public int getMaxSize () {
		return drainer.getMaxQueueSize();
	}
}
