/*
 * Loads plugin classes and resources from jar files found under a fixed repository directory, and
 * falls back to the system class loader. The constructor walks the directory tree and records
 * every path ending in .jar in a static list. loadClass checks a static cache first, then searches
 * the listed jars in order and defines the first match. findResource builds a jar: URL for the
 * first jar that holds the entry. Both lookups open and close each jar on every call and work from
 * a snapshot of the jar list.
 */
package com.ericsson.cms.epgmgmt.plugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EPGPluginClassLoader extends ClassLoader {

	private static final Log logger = LogFactory.getLog(EPGPluginClassLoader.class);
	public static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";
	
	/**
	 * Root directory that each constructor call scans recursively for jars.
	 */
	private static String repository =  "C:\\opt\\tandbergtv\\cms\\plugins\\epgmgr";
	/**
	 * Static maps shared by every instance: a class defined by one loader instance is returned to
	 * all others; the class map is only accessed while holding its own lock.
	 */
	private static HashMap<String, Class<?>> loadedClasses = new HashMap<String, Class<?>>();
	/**
	 * Absolute jar paths in discovery order; both lookups try jars in this order, so the first jar
	 * holding a name wins.
	 */
	private static ArrayList<String> availableJars = new ArrayList<String>();
	
	public EPGPluginClassLoader() {
		super(EPGPluginClassLoader.class.getClassLoader());
		logger.debug("plugin repository: "+repository);
		loadAvailableJars(new File(repository));
		logger.debug("EPGPluginClassLoader() " + availableJars.size() +" >> "+availableJars.toString());
	}
	
	/**
	 * Walks depth first, visiting a directory's children in the order File.list gives them, and
	 * records any path whose name ends in .jar.
	 */
	private void loadAvailableJars(File folder) {
		if (folder.isDirectory()) {
			String[] children = folder.list();

			for (int i = 0; i < children.length; i++) {
				loadAvailableJars(new File(folder, children[i]));
			}
		}

		if (folder.getName().endsWith(".jar"))
			availableJars.add(folder.getAbsolutePath());
	}

	/**
	 * Returns a copy taken under the class lock, so callers iterate a snapshot that later
	 * additions cannot change.
	 */
	public synchronized static ArrayList<String> getAvailableJars() {
		return (ArrayList<String>)availableJars.clone();
	}

	@Override
	public Class<?> loadClass(String name) throws ClassNotFoundException {
		// Delegates to the two-argument form with resolve set to true.
		return loadClass(name, true);
	}

	@Override
	public synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		Class<?> result;
		// Holding the cache lock across both the lookup and the definition stops two threads from
		// defining the same name twice, which defineClass would reject.
		synchronized (loadedClasses) {
			result = loadedClasses.get(name);

			if (result != null)
				return (result);

			result = loadFromJarsInLocalRepository(name);

			if (result != null) {
				if (resolve)
					resolveClass(result);

				loadedClasses.put(name, result);
				
				return (result);
			}
		}

		// Names found in no plugin jar, or whose jar load returned null, go to the system loader,
		// which throws ClassNotFoundException if it cannot find them either. These results are not
		// cached.
		result = super.findSystemClass(name);
		return result;
	}
	
	/**
	 * Looks up the given name as an entry in the available plugin jars and
	 * returns a jar URL for the first jar containing it; otherwise delegates to the parent.
	 *
	 * @param name The name of the resource.
	 * @return The resource URL, or null on error.
	 */
	@Override
	public URL findResource(String name) {
		logger.debug("findResource(String) - start");

		try {
			// The resource name is searched as a jar entry as given.
			List<String> jars = getAvailableJars();
			
			String classFile = null;
			for (String jarName: jars) {
				JarFile jar = new JarFile(jarName);
				try {
					JarEntry entry = jar.getJarEntry(name);
					
					if (entry != null) {
						// The first jar in list order that contains the entry is used, and the
						// remaining jars are not opened.
						classFile = jarName;
						break;
					}
				} finally {
					jar.close();
				}
			}

			if (classFile != null) {
				File file = new File(classFile);
				// For example, a jar at /plugins/a.jar holding x/y.properties gives
				// jar:file:/plugins/a.jar!/x/y.properties.
				String url =file.toURI().toURL().toString();
				// The entry part is the requested name.
				URL returnURL = new URL("jar:"+url+"!/"+name);

				logger.debug("findResource(String) - end");

				return returnURL;
			} else {
				// When no plugin jar has the entry, the base ClassLoader implementation is used,
				// and it returns null.
				URL returnURL = super.findResource(name);

				logger.debug("findResource(String) - end");

				return returnURL;
			}
		} catch (Exception ex) {
			logger.error("findResource(String)", ex);

			logger.debug("findResource(String) - end");

			// Any failure while opening jars or building the URL yields null rather than an
			// exception.
			return null;
		}
	}
	
	private Class<?> loadFromJarsInLocalRepository(String className) {
		logger.debug("loadFromJarsInLocalRepository(String) - start");
		Class<?> result = null;
		byte[] classByte = null;

		// Converts the binary name into a jar entry path: com.x.Plugin becomes com/x/Plugin.class,
		// and com.x.Plugin$Inner becomes com/x/Plugin$Inner.class.
		String lclassName = className.replace('.', '/') + ".class";
		
		try {
			List<String> listedJars = getAvailableJars();
			
			for (String jarName : listedJars) {
				JarFile jar = new JarFile(jarName);
				try {
					JarEntry entry = jar.getJarEntry(lclassName);

					if (entry == null) 
						continue;
					
					InputStream is = jar.getInputStream(entry);
					ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

					try {
						// Copies the entry one byte at a time until read returns -1 at end of
						// stream.
						int nextValue = is.read();
						while (-1 != nextValue) {
							byteStream.write(nextValue);
							nextValue = is.read();
						}
					} finally {
						is.close();
					}

					classByte = byteStream.toByteArray();
				} finally {
					jar.close();
				}
				// Only a jar that contains the entry gets here; the class is defined after that
				// jar is closed, with a null protection domain.
				result = defineClass(className, classByte, 0, classByte.length, null);

				if (result == null)
					throw new ClassFormatError();

				break;
			}
			
			logger.debug("loadFromJarsInLocalRepository(String) - end");
			return result;
		} catch (Exception ex) {
			logger.error("loadFromJarsInLocalRepository(String)", ex);
			logger.debug("loadFromJarsInLocalRepository(String) - end");
			// Any exception, whether from a jar that cannot be opened or a rejected definition,
			// returns null without trying later jars, and loadClass then falls back to the system
			// loader.
			return null;
		}
	}
  
	private Class<?> loadFromClassesInLocalRepository(String className) {
		logger.debug("loadFromClassesInLocalRepository(String) - start");
		Class<?> result = null;
		byte[] classByte = null;

		StringBuffer sb = new StringBuffer(className);
		int n=sb.length();
		for(int i=0;i<n;i++) {
			if (sb.charAt(i)=='.') {          
				sb.setCharAt(i, File.separatorChar);
			}
		}
		className = sb.append(".class").toString();

		try {
			FileInputStream fi = new FileInputStream(repository + className);
			classByte = new byte[fi.available()];

			fi.read(classByte);
			result = defineClass(className, classByte, 0, classByte.length, null);

			if (result == null)
				throw new ClassFormatError();

			logger.debug("loadFromClassesInLocalRepository(String) - end");
			return result;
		} catch (Exception e) {
			logger.error("loadFromClassesInLocalRepository(String)", e);
			logger.debug("loadFromClassesInLocalRepository(String) - end");
			return null;
		}
	}

}
