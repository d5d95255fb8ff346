package com.sysavio.workflow.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Loads client extension classes (template and priority selectors, action handlers) from the
 * client classes directory: the directory itself as a class folder and every jar in it. The parent
 * loader is asked first, so the workflow interfaces the extensions implement are the server's own.
 */
public class ClientExtensionClassLoader extends URLClassLoader {

	private static final Logger logger = Logger.getLogger(ClientExtensionClassLoader.class);

	/**
	 * @param directory the client classes directory; null or a missing directory gives a loader
	 *            that only delegates to the parent
	 */
	public ClientExtensionClassLoader(String directory, ClassLoader parent) {
		super(urls(directory), parent);
	}

	private static URL[] urls(String directory) {
		List<URL> urls = new ArrayList<URL>();
		if (directory != null) {
			File dir = new File(directory);
			if (dir.isDirectory()) {
				try {
					urls.add(dir.toURI().toURL());
					File[] jars = dir.listFiles();
					if (jars != null) {
						for (File jar : jars) {
							if (jar.isFile() && jar.getName().endsWith(".jar")) {
								urls.add(jar.toURI().toURL());
							}
						}
					}
				} catch (MalformedURLException e) {
					logger.warn("Cannot read client classes directory " + directory, e);
				}
			} else {
				logger.warn("Client classes directory " + directory + " does not exist");
			}
		}
		return urls.toArray(new URL[urls.size()]);
	}
}
