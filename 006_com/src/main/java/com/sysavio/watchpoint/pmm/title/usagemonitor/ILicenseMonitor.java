package com.sysavio.watchpoint.pmm.title.usagemonitor;


import com.sysavio.workflow.core.service.Service;

/**
 * Monitors the use of the licensed limits.
 */
public interface ILicenseMonitor extends Service {

	void activate();
}
