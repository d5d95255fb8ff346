package com.sysavio.workflow.monitor;

/**
 * Concrete MBean used to monitor the messaging system and services. 
 */
public class SystemMonitor implements ISystemMonitor
{
	/**
	 * Set at construction, so uptime is measured from when this monitor is created, which is MBean
	 * registration in Activator.
	 */
	private long epoch;

	/**
	 Constructor that records system start time,
	 **/
	public SystemMonitor ()
	{
	   // record the current time as an epoch value
	   epoch = System.currentTimeMillis ();
	}

	/**
	 * @return the system uptime, in milliseconds.
	 */
	public long getUptime ()
	{
	   // Wall-clock difference, so changes to the system clock shift the reported value.
	   return System.currentTimeMillis () - epoch;
	}
}
