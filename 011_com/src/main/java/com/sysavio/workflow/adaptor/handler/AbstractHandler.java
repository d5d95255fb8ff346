package com.sysavio.workflow.adaptor.handler;

import com.sysavio.workflow.adaptor.conf.IHandlerConfiguration;

/**
 * Base of the handlers: holds the configuration. Subclasses have a public
 * (IHandlerConfiguration) constructor, which {@link HandlerFactory} calls.
 */
public abstract class AbstractHandler implements IHandler {

	private IHandlerConfiguration configuration;

	public AbstractHandler() {
	}

	public AbstractHandler(IHandlerConfiguration configuration) {
		this.configuration = configuration;
	}

	public IHandlerConfiguration getConfiguration() {
		return configuration;
	}
}
