package com.ericsson.ps.workflow.adaptor;

import com.ericsson.ps.workflow.adaptor.command.IAdaptorCommand;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.mgmt.heartbeat.AbstractHeartBeatStrategy;
import com.sysavio.workflow.resourcemanager.mgmt.heartbeat.ResourceHeartBeatEvent;

import org.apache.log4j.Logger;

/**
 * Heartbeat strategy that treats a resource as alive when its heartbeat command runs without
 * throwing. The strategy itself is the Runnable handed out by getHeartBeatCommand.
 */
public abstract class CommandBasedAdaptorHBS extends AbstractHeartBeatStrategy
		implements Runnable {
	private static final Logger logger = Logger
			.getLogger(CommandBasedAdaptorHBS.class);

	protected Runnable getHeartBeatCommand() {
		return this;
	}

	/**
	 * This method returns the heart beat command which will be directly used by this class to get
	 * the Heartbeat will be happening
	 * @param connectionString - Heart beat connection string of the resource
	 * @return command or <i>null</i> if does not have a heart beat command
	 */
	public abstract IAdaptorCommand getHeartbeatAdaptorCommand(String connectionString);

	public void run() {
		Resource hbResource = getResource();
		String resourceName = hbResource.getName();
		String connectionString = hbResource.getHeartbeatConnectionString();
		String name = "" + hbResource.getId() + " "
				+ hbResource.getName();
		try {
			// If the subclass returns null, there is no command to run and the heartbeat is reported
			// as successful.
			IAdaptorCommand command = getHeartbeatAdaptorCommand(connectionString);
			if (command != null) {
				command.execute();
			}
			fireHeartBeatSuccessEvent(createEvent("HB for " + name + "is Successful"));
		} catch (Exception e) {
			logger.error("Catched exception in the HB ", e);
			fireHeartBeatFailureEvent(createEvent("Resource " + resourceName
					+ " is not available - " + e.getLocalizedMessage()));
		}
	}

	private ResourceHeartBeatEvent createEvent(String message) {
		ResourceHeartBeatEvent event = new ResourceHeartBeatEvent(this,
				getResource(), message);
		return event;
	}
}
