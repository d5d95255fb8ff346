/*
 * Starts and stops the watch-folder monitor. start points the WatchFolderManager singleton at its
 * configuration file and initializes it; stop shuts down that same singleton.
 */
package com.sysavio.workflow.util.boot;

import com.sysavio.watchpoint.watchfolder.core.WatchFolderManager;
import com.sysavio.workflow.util.ApplicationProperties;
import com.sysavio.workflow.util.InitializationError;

import java.io.File;

public class Activator {

	public void start() {
		try {
			WatchFolderManager monitor = WatchFolderManager.getInstance();
			ApplicationProperties properties = ApplicationProperties.getInstance();
			
			monitor.setConfiguration(properties.getProperty("WorkflowApp.ConfigPath") + File.separator + properties.getProperty("monitor.config"));
			monitor.initialize();
		} catch (Exception ex) {
			throw new InitializationError("Error while initializing the Workflow Application", ex);
		}
	}

	public void stop() {
		WatchFolderManager.getInstance().shutdown();
	}

}
