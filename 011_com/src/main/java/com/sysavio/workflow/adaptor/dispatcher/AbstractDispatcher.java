package com.sysavio.workflow.adaptor.dispatcher;

import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.util.DeviceTypeUtil;

import java.net.MalformedURLException;

/**
 * Base of the dispatchers: holds the configuration and the destination it was created for.
 * Subclasses have a public (IDispatcherConfiguration, IDestination) constructor, which
 * {@link DispatcherFactory} calls.
 */
public abstract class AbstractDispatcher implements IDispatcher {

	private final IDispatcherConfiguration configuration;

	private final IDestination destination;

	/**
	 * For dispatchers made without a configuration or destination; both are then null.
	 */
	protected AbstractDispatcher() {
		this(null, null);
	}

	public AbstractDispatcher(IDispatcherConfiguration configuration, IDestination destination) {
		this.configuration = configuration;
		this.destination = destination;
	}

	public IDispatcherConfiguration getConfiguration() {
		return configuration;
	}

	public IDestination getDestination() {
		return destination;
	}

	/**
	 * @return the name of the resource the dispatcher sends to: its destination's name
	 */
	protected String getResourceName() {
		return (destination == null) ? null : destination.getName();
	}

	/**
	 * @return the address the dispatcher sends to: its destination's connection string
	 */
	protected String getConnectString() throws MalformedURLException {
		return DeviceTypeUtil.getConnectionString(destination);
	}
}
