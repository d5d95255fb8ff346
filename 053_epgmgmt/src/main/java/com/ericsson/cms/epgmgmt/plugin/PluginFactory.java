/*
 * Loads EPG provider and publisher plugins from jar files through ServiceLoader, using one class
 * loader per jar held in a static cache keyed by file name and shared by all instances. getPlugin
 * obtains the loader, takes the first implementation found and gives it a logger and the default
 * locale. A cached loader is reused when size and timestamp are unchanged, or when only the
 * timestamp changed but the MD5 still matches. Otherwise the injected factory builds a new loader,
 * prefixed with nodeId when set, and replaces the cache entry. removeCachedPluginJar forces the
 * next load to build a fresh loader.
 */
package com.ericsson.cms.epgmgmt.plugin;

import com.ericsson.epgmgr.plugin.EPGPluginException;
import com.ericsson.epgmgr.plugin.IEPGManagerPlugin;
import com.ericsson.epgmgr.plugin.IEPGManagerProvider;
import com.ericsson.epgmgr.plugin.IEPGManagerPublisher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class PluginFactory {

    private static Logger logger = LoggerFactory.getLogger(PluginFactory.class);

    /**
     * Keyed by the simple file name, so jars with the same name in different folders share one
     * entry.
     */
    private static Map<String, PluginJarInfo> cachedPluginJars = new ConcurrentHashMap<String, PluginJarInfo>();

    private JarClassLoaderFactory classLoaderFactory;

    /**
     * Optional; when blank, no node prefix is pushed to the class loader factory.
     */
    private String nodeId;

    @Autowired
    public void setClassLoaderFactory(JarClassLoaderFactory jarClassLoaderFactory) {
        this.classLoaderFactory = jarClassLoaderFactory;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    /**
     * A null plugin means no implementation was found or loading failed, so there is nothing to
     * set up.
     */
    private void initializePlugin(IEPGManagerPlugin plugin) {
        if (plugin == null) {
            return;
        }

        Locale locale = Locale.getDefault();
        plugin.setLogger(new EPGPluginLogger());
        plugin.setLocale(locale);
    }

    private <T extends IEPGManagerPlugin> T getPlugin(File file, Class<T> typeOfPlugin) {
        URLClassLoader urlCl = null;

        try {
            // A missing jar surfaces here as FileNotFoundException, an IOException, and is wrapped
            // like the other errors.
            urlCl = getPluginClassLoader(file);
        } catch (MalformedURLException e) {
            throw new EPGPluginException(e.getMessage(), e);
        } catch (IOException e) {
            throw new EPGPluginException(e.getMessage(), e);
        }

        T plugin = null;
        try {
            // Throwable is caught so a broken plugin jar is logged and yields null instead of
            // aborting the caller.
            ServiceLoader<T> pluginServiceLoader = ServiceLoader.load(typeOfPlugin, urlCl);
            Iterator<T> pluginIterator = pluginServiceLoader.iterator();
            logger.debug("Load EPG Plugin Jar File to " + typeOfPlugin + "  by ServiceLoader:{}", pluginIterator);
            // Only the first implementation is used; any further ones in the jar are ignored.
            plugin = pluginIterator.hasNext() ? pluginIterator.next() : null;
        } catch (Throwable e) {
            // shouldn't fail if plugin has syntax error .
            logger.error("Fail to load Plugin Jar File[" + file + "] by ServiceLoader. ", e);
        }

        initializePlugin(plugin);

        return plugin;
    }

    private URLClassLoader getPluginClassLoader(File file) throws IOException {
        JarClassLoader classLoader = null;

        // check if previously loaded for the same jar (name, file size and
        // timestamp, or md5 when only the timestamp changed)
        PluginJarInfo cachedPluginJarInfo = cachedPluginJars.get(file.getName());
        // Reading the current file state first means a deleted jar fails even when a cached loader
        // exists.
        PluginJarInfo lastestPluginJarInfo = getPluginJarClassLoaderInfo(file);
        byte[] digest = null;
        // A cached entry counts only if its loader's parent is this class's loader; any other
        // entry is ignored and replaced below.
        if (findCachedPluginJarInfo(cachedPluginJarInfo)) {
            // Example: cached size 1000 and time 10 versus current 1000 and 10 reuses the loader;
            // 1000 and 20 goes to the MD5 check; a different size falls through and builds a new
            // loader.
            boolean sameFileSizeAndTimestamp = cachedPluginJarInfo.getFileSize() == lastestPluginJarInfo.getFileSize()
                && cachedPluginJarInfo.getTimestamp() == lastestPluginJarInfo.getTimestamp();

            boolean sameFileSizeAndTimestampChanged = cachedPluginJarInfo.getFileSize() == lastestPluginJarInfo
                .getFileSize()
                && cachedPluginJarInfo.getTimestamp() != lastestPluginJarInfo.getTimestamp();
            if (sameFileSizeAndTimestamp) {
                classLoader = cachedPluginJarInfo.getClassLoader();
            }

            if (sameFileSizeAndTimestampChanged) {
                // The digest is kept so the new entry at the end can reuse it without reading the
                // file a second time.
                digest = DigestUtils.md5(FileUtils.readFileToByteArray(file));
                boolean sameFileInMD5 = digest.length > 0 && Arrays.equals(digest, cachedPluginJarInfo.getMd5());
                if (sameFileInMD5) {
                    // Saving the new timestamp lets the next call take the size and timestamp path
                    // without hashing.
                    cachedPluginJarInfo.setTimestamp(lastestPluginJarInfo.getTimestamp());
                    cachedPluginJarInfo.setFileSize(lastestPluginJarInfo.getFileSize());
                    classLoader = cachedPluginJarInfo.getClassLoader();
                }

            }

            // if previous class loader still use the cached jar info.
            // validate if the local file is still available.
            if (classLoader != null) {
                // Only reused loaders are checked; newly created ones skip this call.
                classLoader.validateCachedLocalJarFiles();
            }

        }

        if (classLoader == null) {

            if (StringUtils.isNotBlank(nodeId)) {
                // The prefix is set on the shared factory just before create, so it affects this
                // and later creations.
                classLoaderFactory.setNodePrefix(nodeId);
            }

            // The previous cached loader is only replaced in the map below; it is not closed here.
            classLoader = classLoaderFactory.create(file);
            lastestPluginJarInfo.setClassLoader(classLoader);

            // The digest is null when no MD5 check ran, such as on a first load or a size change.
            lastestPluginJarInfo.setMd5(digest == null ? DigestUtils.md5(FileUtils.readFileToByteArray(file)) : digest);

            // add the object to cache for next time use.
            cachedPluginJars.put(file.getName(), lastestPluginJarInfo);

        }

        return classLoader;
    }

    private PluginJarInfo getPluginJarClassLoaderInfo(File file) throws FileNotFoundException {
        if (!file.exists()) {
            throw new FileNotFoundException(file.getPath());
        }
        // The absolute path is stored as fileName, although the cache key is the simple name.
        return new PluginJarInfo(file.getAbsolutePath(), file.lastModified(), file.length());
    }

    private static boolean findCachedPluginJarInfo(PluginJarInfo cachedJarCLInfo) {

        boolean validEPGPluginJarClassLoader = cachedJarCLInfo != null
            && cachedJarCLInfo.getClassLoader().getParent() == PluginFactory.class.getClassLoader();

        return validEPGPluginJarClassLoader;
    }

    public IEPGManagerProvider getProviderPlugin(File file) {
        return getPlugin(file, IEPGManagerProvider.class);
    }

    public IEPGManagerPublisher getPublisherPlugin(File file) {
        return getPlugin(file, IEPGManagerPublisher.class);
    }

    /**
     * remove the cached plugin jar info for the given file.
     * 
     * @param file
     * @return the removed info, or null if none.
     */
    public PluginJarInfo removeCachedPluginJar(File file) {
        // A null file returns null; otherwise the removed entry or null when none was cached.
        if (file == null) {
            return null;
        }

        return cachedPluginJars.remove(file.getName());
    }

    /**
     * used for plugin jar file info.
     * 
     * 
     */
    static class PluginJarInfo {
        private String fileName;
        private long timestamp;
        private long fileSize;
        private byte[] md5;

        private JarClassLoader classLoader;

        PluginJarInfo(String fileName, long timestamp, long fileSize) {
            this.fileName = fileName;
            this.timestamp = timestamp;
            this.fileSize = fileSize;
        }

        public byte[] getMd5() {
            return md5;
        }

        public void setMd5(byte[] md5Array) {
            // Null becomes an empty array; non-null input is copied so later changes to the
            // caller's array do not affect it.
            this.md5 = md5Array == null ? new byte[0] : Arrays.copyOf(md5Array, md5Array.length);
        }

        public JarClassLoader getClassLoader() {
            return classLoader;
        }

        public void setClassLoader(JarClassLoader classLoader) {
            this.classLoader = classLoader;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public long getFileSize() {
            return fileSize;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        @Override
        public String toString() {
            // The MD5 and class loader are left out of the text.
            return String.format("PluginJarClassLoaderInfo, fileName: %s, timestamp: %d, fileSize: %d", fileName,
                this.timestamp, this.fileSize);
        }

    }
}
