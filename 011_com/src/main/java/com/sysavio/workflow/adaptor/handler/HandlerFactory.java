/*
 * Turns a handler configuration into an IHandler; reflection is used only when a class name is
 * configured, and every creation failure is reported as a checked HandlerException.
 */
package com.sysavio.workflow.adaptor.handler;

import com.sysavio.workflow.adaptor.conf.DispatcherParameter;
import com.sysavio.workflow.adaptor.conf.IHandlerConfiguration;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Creates the handler a configuration names (parameter CLASS_NAME, loaded by the configuration's
 * class loader); without a class name a {@link NullHandler}.
 */
public class HandlerFactory {

	protected HandlerFactory() {
	}

	public static HandlerFactory newInstance() {
		return new HandlerFactory();
	}

	public IHandler createHandler(IHandlerConfiguration conf) throws HandlerException {
		// Handler configurations use the same CLASS_NAME key as dispatchers; a null configuration
		// yields a NullHandler holding null.
		String className = conf == null ? null : conf.getParameterValue(DispatcherParameter.CLASS_NAME);
		if (className == null || className.trim().length() == 0) {
			return new NullHandler(conf);
		}
		try {
			Class<?> clazz = conf.getClassLoader().loadClass(className.trim());
			try {
				// A constructor taking IHandlerConfiguration is preferred; a class without one is
				// created through its no-argument constructor and then gets no configuration.
				Constructor<?> ctor = clazz.getConstructor(IHandlerConfiguration.class);
				return (IHandler) ctor.newInstance(conf);
			} catch (NoSuchMethodException e) {
				return (IHandler) clazz.newInstance();
			}
		} catch (InvocationTargetException e) {
			// Unwraps the exception thrown inside the configuration constructor so that it becomes
			// the cause.
			throw new HandlerException("Handler " + className + " failed to initialise", e.getCause());
		} catch (Exception e) {
			throw new HandlerException("Cannot create handler " + className, e);
		}
	}
}
