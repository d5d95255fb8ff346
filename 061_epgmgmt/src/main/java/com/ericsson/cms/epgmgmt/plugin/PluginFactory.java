package com.ericsson.cms.epgmgmt.plugin;

import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entitymanager.EPGMetadataManager;
import com.ericsson.cms.epgmgmt.lifecycle.ApplicationContextUtil;
import com.ericsson.cms.epgmgmt.service.IEPGMetadataManager;
import com.ericsson.epgmgr.plugin.EPGPluginException;
import com.ericsson.epgmgr.plugin.IEPGManagerPlugin;
import com.ericsson.epgmgr.plugin.IEPGManagerProvider;
import com.ericsson.epgmgr.plugin.IEPGManagerPublisher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Loads plugins from jar files through ServiceLoader. One class loader is cached per jar file
 * name, so jars with the same name in different directories share a single cache entry.
 */
public class PluginFactory {
	private static Log log = LogFactory.getLog(PluginFactory.class);

	private static Map<String, PluginJarInfo> cachedPluginJars = new ConcurrentHashMap<String, PluginJarInfo>();

	private static IEPGMetadataManager metadataManager = (IEPGMetadataManager) ApplicationContextUtil.getBean(
			"epgMetadataManager", EPGMetadataManager.class);

	private static void initializePlugin(IEPGManagerPlugin plugin) {
		Locale locale = Locale.getDefault();

		// No matter how the plugin will be used we set the logger
		// and locale here
		plugin.setLogger(new EPGPluginLogger());
		plugin.setLocale(locale);

	}

	/**
	 * Returns null both when the jar declares no implementation of the requested type and when
	 * loading fails. Only the first implementation found is used.
	 */
	private static <T extends IEPGManagerPlugin> T getPlugin(File file, Class<T> typeOfPlugin) {
		URLClassLoader urlCl = null;
		try {
			urlCl = getPluginClassLoader(file);
		} catch (MalformedURLException e) {
			throw new EPGPluginException(e.getMessage(), e);
		} catch (IOException e) {
			throw new EPGPluginException(e.getMessage(), e);
		}
		try {
			ServiceLoader<T> pluginServiceLoader = ServiceLoader.load(typeOfPlugin, urlCl);
			Iterator<T> pluginIterator = pluginServiceLoader.iterator();
			if (!pluginIterator.hasNext()) {
				return null;
			}
			// we return the first plugin provider found
			log.debug("Load Plugin Jar File to IEPGManagerPublisher or IEPGManagerProvider Class by ServiceLoader:"
					+ pluginIterator);
			T plugin = pluginIterator.next();
			initializePlugin(plugin);
			return plugin;
		} catch (Throwable e) {
			log.error("Load Plugin Jar File by ServiceLoader Failed. ", e);
			return null;
		}

	}

	private static synchronized URLClassLoader getPluginClassLoader(File file) throws IOException {

		URLClassLoader urlCl = null;

		PluginJarInfo cachedPluginJarInfo = cachedPluginJars.get(file.getName());
		PluginJarInfo lastestPluginJarInfo = getPluginJarClassLoaderInfo(file);

		byte[] digest = null;

		// A cached loader is reused when size and timestamp are unchanged. When only the timestamp
		// differs, the jar's MD5 decides. A size change always builds a new loader.
		if (findCachedPluginJarInfo(cachedPluginJarInfo)) {
			boolean sameFileSizeAndTimestamp = cachedPluginJarInfo.getFileSize() == lastestPluginJarInfo.getFileSize()
					&& cachedPluginJarInfo.getTimestamp() == lastestPluginJarInfo.getTimestamp();

			boolean sameFileSizeAndTimestampChanged = cachedPluginJarInfo.getFileSize() == lastestPluginJarInfo
					.getFileSize()
					&& cachedPluginJarInfo.getTimestamp() != lastestPluginJarInfo.getTimestamp();

			if (sameFileSizeAndTimestamp) {
				urlCl = cachedPluginJarInfo.getClassLoader();
			}

			if (sameFileSizeAndTimestampChanged) {
				digest = DigestUtils.md5(FileUtils.readFileToByteArray(file));
				boolean sameFileInMD5 = (digest.length > 0) && Arrays.equals(digest, cachedPluginJarInfo.getMd5());
				if (sameFileInMD5) {
					// A content-identical jar that was simply touched gets its new timestamp
					// recorded, so the next call skips hashing.
					cachedPluginJarInfo.setTimestamp(lastestPluginJarInfo.getTimestamp());
					cachedPluginJarInfo.setFileSize(lastestPluginJarInfo.getFileSize());
					urlCl = cachedPluginJarInfo.getClassLoader();
				}
			}

		}

		if (urlCl == null) {
			URL url = file.toURI().toURL();
			// disable caching on the jar connection
			url.openConnection().setUseCaches(false);
			urlCl = new JarClassLoader(new URL[] { url }, PluginFactory.class.getClassLoader());
			lastestPluginJarInfo.setClassLoader(urlCl);
			// Reuses the digest already computed above when there is one, so the jar is hashed at
			// most once per call.
			lastestPluginJarInfo.setMd5((digest == null) ? DigestUtils.md5(FileUtils.readFileToByteArray(file))
					: digest);
			cachedPluginJars.put(file.getName(), lastestPluginJarInfo);
		}

		return urlCl;
	}

	/**
	 * check whether the cached PluginJarInfo instance is valid or not.
	 * 
	 * @param cachedJarCLInfo
	 *            the cached PluginJarInfo instance to be checked.
	 * @return true if it is found valid, else false.
	 * 
	 */
	private static boolean findCachedPluginJarInfo(PluginJarInfo cachedJarCLInfo) {
		// An entry counts only if its loader's parent is this class's loader. Entries created
		// under another parent are rebuilt.
		return cachedJarCLInfo != null
				&& cachedJarCLInfo.getClassLoader().getParent() == PluginFactory.class.getClassLoader();
	}

	public static IEPGManagerProvider getProviderPlugin(File file) {
		return getPlugin(file, IEPGManagerProvider.class);
	}

	public static IEPGManagerPublisher getPublisherPlugin(File file) {
		return getPlugin(file, IEPGManagerPublisher.class);
	}

	public static IEPGManagerProvider getProviderPlugin(Task task) {
		EpgFormat format = metadataManager.getEpgFormat(task);
		return getProviderPlugin(new File(format.getJarName()));
	}

	public static IEPGManagerPublisher getPublisherPlugin(Task task) {
		EpgFormat format = metadataManager.getEpgFormat(task);
		return getPublisherPlugin(new File(format.getJarName()));
	}

	/**
	 * Get the plugin jar file PluginJarInfo instance.
	 * 
	 * @param file
	 *            the plugin jar file.
	 * @return the plugin jar file PluginJarInfo instance.
	 * @throws FileNotFoundException
	 *             if the plugin jar file not found.
	 */
	public static PluginJarInfo getPluginJarClassLoaderInfo(File file) throws FileNotFoundException {

		if (!file.exists()) {
			throw new FileNotFoundException(file.getPath());
		}
		return new PluginJarInfo(file.getAbsolutePath(), file.lastModified(), file.length());
	}

	/**
	 * Remove cached PluginJarInfo instance.
	 * 
	 * @param file
	 *            the plugin jar file to be removed.
	 * @return the PluginJarInfo instance of the plugin jar file
	 */
	public static PluginJarInfo removeCachedPluginJar(File file) {

		// Forces the next load of a jar with this file name to build a new class loader.
		return cachedPluginJars.remove(file.getName());
	}

	/**
	 * Inner class for plugin jar, it contains file path, timestamp, file size
	 * and classloader, classloader is initially null.
	 */
	static class PluginJarInfo {
		// plugin jar file name
		private String fileName;
		// jar modified timestamp of last classloading
		private long timestamp;
		// jar file size of last classloading
		private long fileSize;
		// jar file md5
		private byte[] md5;

		private URLClassLoader classLoader;

		/**
		 * PluginJarInfo constructor with params.
		 * 
		 * @param fileName
		 *            fileName
		 * @param timestamp
		 *            latestModifiedTime
		 * @param fileSize
		 *            latestFileSize
		 */
		PluginJarInfo(String fileName, long timestamp, long fileSize) {
			this.fileName = fileName;
			this.timestamp = timestamp;
			this.fileSize = fileSize;
		}

		public byte[] getMd5() {
			return md5;
		}

		public void setMd5(byte[] md5Array) {
			// A null digest is stored as an empty array, and the caching code never treats an
			// empty digest as a match. Non-null arrays are copied.
			md5 = (md5Array == null) ? new byte[0] : Arrays.copyOf(md5Array, md5Array.length);
		}

		/**
		 * get the latest classloader of the plugin jar.
		 * 
		 * @return the classLoader of the plugin jar.
		 */
		public URLClassLoader getClassLoader() {
			return classLoader;
		}

		/**
		 * set the latest classloader of the plugin jar.
		 * 
		 * @param classLoader
		 *            the classLoader of the plugin jar.
		 */
		public void setClassLoader(URLClassLoader classLoader) {
			this.classLoader = classLoader;
		}

		/**
		 * @return the fileName
		 */
		public String getFileName() {
			return fileName;
		}

		/**
		 * @param fileName
		 *            the fileName to set
		 */
		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		/**
		 * @return the timestamp
		 */
		public long getTimestamp() {
			return timestamp;
		}

		/**
		 * @param timestamp
		 *            the timestamp to set
		 */
		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}

		/**
		 * @return the fileSize
		 */
		public long getFileSize() {
			return fileSize;
		}

		/**
		 * @param fileSize
		 *            the fileSize to set
		 */
		public void setFileSize(long fileSize) {
			this.fileSize = fileSize;
		}

		@Override
		public String toString() {
			return String.format("PluginJarClassLoaderInfo, fileName: %s, timestamp: %d, fileSize: %d", fileName,
					timestamp, fileSize);
		}
	}

	public static void setMetadataManager(IEPGMetadataManager metadataManager) {
		PluginFactory.metadataManager = metadataManager;
	}
}
