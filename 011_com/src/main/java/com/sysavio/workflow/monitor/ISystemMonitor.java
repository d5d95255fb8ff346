package com.sysavio.workflow.monitor;

/**
 * Defines the operations required of a system monitor. 
 */
public interface ISystemMonitor
{
	/**
	 * @return the system uptime, in milliseconds.
	 */
	public long getUptime ();
}
