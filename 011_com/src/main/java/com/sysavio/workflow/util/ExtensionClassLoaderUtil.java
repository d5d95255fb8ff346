package com.sysavio.workflow.util;

import java.io.IOException;

/**
 * Loads a class named in a template (e.g. an action handler) through a
 * {@link ClientExtensionClassLoader} over the configured client classes directory
 * (application property <code>clientClassesDirectory</code>), so that client classes not on the
 * server's class path can be used.
 */
public final class ExtensionClassLoaderUtil {

	private ExtensionClassLoaderUtil() {
	}

	public static Class<?> loadClass(String className) throws ClassNotFoundException, IOException {
		String dir = ApplicationProperties.getInstance().getProperty("clientClassesDirectory");
		ClassLoader loader = new ClientExtensionClassLoader(dir, ExtensionClassLoaderUtil.class.getClassLoader());
		return loader.loadClass(className);
	}
}
