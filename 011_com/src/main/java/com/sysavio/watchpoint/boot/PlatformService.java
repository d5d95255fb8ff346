package com.sysavio.watchpoint.boot;

import org.apache.log4j.Logger;
import org.jboss.ejb3.annotation.Service;

/**
 * The application server's hook into the workflow server: started with the server, it starts the
 * platform (plug-in framework and bundle activators); stopped with it, it stops the platform.
 */
@Service(objectName = PlatformService.OBJECT_NAME)
public class PlatformService
{
	public static final String OBJECT_NAME = "WatchPoint:service=Platform";

	private static final Logger logger = Logger.getLogger(PlatformService.class);

	public void start()
	{
		logger.info("Starting the workflow platform");
		Platform.getPlatform().start();
	}

	public void stop()
	{
		logger.info("Stopping the workflow platform");
		Platform.getPlatform().stop();
	}
}
