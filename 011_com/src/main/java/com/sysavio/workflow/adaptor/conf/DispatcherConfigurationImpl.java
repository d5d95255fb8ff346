/*
 * Dispatcher configuration whose stateful flag is read from the STATEFUL parameter.
 */
package com.sysavio.workflow.adaptor.conf;

/**
 * Default dispatcher configuration.
 */
public class DispatcherConfigurationImpl extends AbstractConfiguration implements IDispatcherConfiguration {

	public DispatcherConfigurationImpl(String uid, ClassLoader classLoader) {
		super(uid, classLoader);
	}

	public boolean isStateful() {
		// Only "true", in any letter case, counts; a missing or any other value means false.
		return Boolean.parseBoolean(getParameterValue(DispatcherParameter.STATEFUL));
	}
}
