/*
 * Handler configuration with no behaviour beyond the parameter store it shares through
 * AbstractConfiguration.
 */
package com.sysavio.workflow.adaptor.conf;

/**
 * Default handler configuration.
 */
public class HandlerConfigurationImpl extends AbstractConfiguration implements IHandlerConfiguration {

	public HandlerConfigurationImpl(String uid, ClassLoader classLoader) {
		super(uid, classLoader);
	}
}
