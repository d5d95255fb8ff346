package com.sysavio.workflow.driver.monitor;

/**
 * The process monitors of the process manager.
 */
public interface IStatistics
{
	/** counts since start; also an IProcessCounter */
	IProcessMonitor getCumulativeStatistics();

	/** counts of the root tokens (processes) now known */
	IProcessMonitor getProcessStatistics();

	/** counts of the branched tokens now known */
	IProcessMonitor getTokenStatistics();
}
