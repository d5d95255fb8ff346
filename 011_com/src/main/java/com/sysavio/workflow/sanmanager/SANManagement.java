package com.sysavio.workflow.sanmanager;

import com.sysavio.workflow.core.service.Service;

/**
 * Keeps the drive status of the SAN file subsystem up to date by polling its service.
 */
public interface SANManagement extends Service
{
	/**
	 * @return the last answer of the file subsystem service, or null before the first successful
	 * poll
	 */
	String getDriveStatus();
}
