/*
 * Looks up beans in JNDI under the java:global/ prefix and casts them to the requested type,
 * logging any NamingException and rethrowing it wrapped in a RuntimeException.
 */
package com.sysavio.neptune.util;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class InjectionUtil {

	private static final String JNDI_PREFIX = "java:global/";
	private static Logger LOGGER = Logger.getLogger(InjectionUtil.class);

	public static <E> E injectInstance(String jndiName, Class<E> clazz) {
		return injectInstance(jndiName, clazz, null);
	}

	/**
	 * A null context is replaced by a new InitialContext; a found object of the wrong type makes
	 * clazz.cast throw ClassCastException.
	 */
	public static <E> E injectInstance(String jndiName, Class<E> clazz, InitialContext initialContext) {
		try {
			if (null == initialContext)
				initialContext = new InitialContext();

			return clazz.cast(initialContext.lookup(JNDI_PREFIX + jndiName));
		} catch (NamingException e) {
			LOGGER.error("cannot lookup " + jndiName, e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * For example, an implementation class FooBean is looked up as java:global/cms/FooBean/local.
	 */
	public static <E> E injectInstance(Class<? extends E> implementation, Class<E> clazz) {
		String jndiName = "cms/" + implementation.getSimpleName() + "/local";
		return injectInstance(jndiName, clazz);
	}

	/**
	 * The unchecked cast moves any type mismatch to the caller's assignment.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T injectInstance(String jndiName) {
		try {
			return (T) InitialContext.doLookup(JNDI_PREFIX + jndiName);
		} catch (NamingException e) {
			LOGGER.error("cannot lookup " + jndiName, e);
			throw new RuntimeException(e);
		}
	}

}
