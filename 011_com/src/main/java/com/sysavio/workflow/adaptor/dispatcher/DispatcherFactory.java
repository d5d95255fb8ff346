/*
 * Turns a dispatcher configuration and a destination into an IDispatcher; every reflective failure
 * is reported as a checked DispatcherException.
 */
package com.sysavio.workflow.adaptor.dispatcher;

import com.sysavio.workflow.adaptor.conf.DispatcherParameter;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Creates the dispatcher a configuration names (parameter CLASS_NAME, loaded by the
 * configuration's class loader); without a class name an {@link HTTPDispatcher}.
 */
public class DispatcherFactory {

	/**
	 * Protected, so instances come from newInstance or from a subclass.
	 */
	protected DispatcherFactory() {
	}

	public static DispatcherFactory newInstance() {
		return new DispatcherFactory();
	}

	public IDispatcher createDispatcher(IDispatcherConfiguration conf, IDestination destination)
		throws DispatcherException {
		String className = conf.getParameterValue(DispatcherParameter.CLASS_NAME);
		// A missing or blank class name falls back to HTTPDispatcher without using the class
		// loader.
		if (className == null || className.trim().length() == 0) {
			return new HTTPDispatcher(conf, destination);
		}
		try {
			Class<?> clazz = conf.getClassLoader().loadClass(className.trim());
			// The class needs a public constructor taking exactly (IDispatcherConfiguration,
			// IDestination); otherwise getConstructor fails and the general catch reports it.
			Constructor<?> ctor = clazz.getConstructor(IDispatcherConfiguration.class, IDestination.class);
			return (IDispatcher) ctor.newInstance(conf, destination);
		} catch (InvocationTargetException e) {
			// The constructor's own exception is unwrapped so that the cause shows what failed
			// inside it; this catch has to come before the general one.
			throw new DispatcherException("Dispatcher " + className + " failed to initialise", e.getCause());
		} catch (Exception e) {
			throw new DispatcherException("Cannot create dispatcher " + className, e);
		}
	}
}
