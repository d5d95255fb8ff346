/*
 * Loads EPG provider, publisher and enhancer plug-ins from jar files and keeps one class loader
 * per jar, so an unchanged jar is not loaded again. Each public getter hands the jar and the
 * wanted interface to getPlugin. getPlugin gets a loader from getPluginClassLoader, takes the
 * first implementation the ServiceLoader yields, and gives it the activity logger and the default
 * locale. The loader cache is static and so shared by every instance.
 */
package com.ericsson.cms.epgmgmt.plugin;

import com.ericsson.cms.epgmgmt.log.IActivityLogger;

import com.ericsson.epgmgr.plugin.EPGPluginException;
import com.ericsson.epgmgr.plugin.IEPGManagerEnhancer;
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

/**
 * Loads plugins and creates a new class loader when a plugin jar file changes.
 * In the responsibility of plugin class management as a factory.
 */
public class PluginFactory {
    private IActivityLogger activityLogger;


    private static Logger logger = LoggerFactory.getLogger(PluginFactory.class);

    /**
     * Keyed by the bare file name, not the full path, so jars with the same name in different
     * directories share one entry; each entry put here carries the loader built for it.
     */
    private static Map<String, PluginJarInfo> cachedPluginJars = new ConcurrentHashMap<String, PluginJarInfo>();

    private JarClassLoaderFactory classLoaderFactory;

    /**
     * Optional; when not blank it is passed to the class-loader factory as node prefix before each
     * new loader is built.
     */
    private String nodeId;


    @Autowired
    public void setClassLoaderFactory(JarClassLoaderFactory jarClassLoaderFactory) {
        this.classLoaderFactory = jarClassLoaderFactory;
    }

    /** The activity log that plug-ins write to through their logger while they are installed. */
    @Autowired
    public void setActivityLogger(IActivityLogger activityLogger) {
        this.activityLogger = activityLogger;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    /**
     * Snapshot of a jar's absolute path, modification time, length and MD5 digest plus the class
     * loader built from it; used as the cache value.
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

        public void setMd5(byte[] md5) {
            // Stores a copy so later changes to the caller's array cannot alter the cached digest;
            // null becomes an empty array, which never counts as a match.
            this.md5 = (md5 == null) ? new byte[]{} : Arrays.copyOf(md5, md5.length);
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
            return String.format("PluginJarClassLoaderInfo, fileName: %s, timestamp: %d, fileSize: %d",
                    fileName, timestamp, fileSize);
        }
    }

    //to set logger and default locale
    private void initializePlugin(IEPGManagerPlugin plugin){
        // A plug-in that the ServiceLoader did not find arrives as null and is returned without
        // setup.
        if(plugin == null) return;

        Locale locale = Locale.getDefault();

        plugin.setLogger(new EPGPluginLogger(activityLogger));
        plugin.setLocale(locale);
    }

    // Load the API jar file to get the implement class
    // The plugin must implement the specific interface IEPGManager***
    private <T extends IEPGManagerPlugin> T getPlugin(File file, Class<T> typeOfPlugin) {
        T plugin = null;
        URLClassLoader urlCl;

        try{
            // A missing jar (FileNotFoundException) or a read failure while hashing ends up here
            // and is rethrown as the unchecked EPGPluginException.
            urlCl = getPluginClassLoader(file);
        } catch (MalformedURLException e) {
            throw new EPGPluginException(e.getMessage(), e);
        } catch (IOException e) {
            throw new EPGPluginException(e.getMessage(), e);
        }

        try{
            ServiceLoader<T> pluginServiceLoader = ServiceLoader.load(typeOfPlugin, urlCl);
            Iterator<T> pluginIterator =  pluginServiceLoader.iterator();

            logger.debug("Load EPG Plugin Jar File to " + typeOfPlugin + "  by ServiceLoader:{}", pluginIterator);

            // Only the first implementation the ServiceLoader yields is used; any further ones are
            // ignored.
            plugin = pluginIterator.hasNext() ? pluginIterator.next() : null;

        }catch (Throwable e){
            // Any Throwable raised while finding or instantiating the plug-in is logged, not
            // thrown, so the caller receives null.
            logger.error("Fail to load Plugin Jar File["+file+"] by ServiceLoader. ", e);
        }

        initializePlugin(plugin);

        return plugin;
    }

    /**
     * Synchronized so that concurrent loads through this instance do not build two loaders for one
     * jar and overwrite each other's cache entry.
     */
    private synchronized URLClassLoader getPluginClassLoader(File file) throws IOException{
        JarClassLoader classLoader = null;

        PluginJarInfo cachedPluginJarInfo = cachedPluginJars.get(file.getName());
        PluginJarInfo lastestPluginJarInfo = getPluginJarClassLoaderInfo(file);
        byte[] digest = null;

        if (findCachedPluginJarInfo(cachedPluginJarInfo)) {
            // Equal length and modification time are taken as an unchanged jar without reading its
            // content.
            boolean sameFileSizeAndTimestamp = cachedPluginJarInfo.getFileSize() == lastestPluginJarInfo.getFileSize()
                    && cachedPluginJarInfo.getTimestamp() == lastestPluginJarInfo.getTimestamp();
            boolean sameFileSizeAndTimestampChanged = cachedPluginJarInfo.getFileSize() == lastestPluginJarInfo.getFileSize()
                    && cachedPluginJarInfo.getTimestamp() != lastestPluginJarInfo.getTimestamp();

            if (sameFileSizeAndTimestamp) { // same jar file
                classLoader = cachedPluginJarInfo.getClassLoader();
            }

            // Example: cached size 2048 and time 100, jar now 2048 and time 200; the content is
            // hashed and, if it is equal, the entry moves to time 200 and keeps its loader. Any
            // size change skips both branches and forces a new loader.
            if (sameFileSizeAndTimestampChanged) { // same size but timestamp changed: compare content
                digest = DigestUtils.md5(FileUtils.readFileToByteArray(file));
                boolean sameFileInMD5 = digest.length > 0 && Arrays.equals(digest, cachedPluginJarInfo.getMd5());

                if (sameFileInMD5) { // same content, keep the cached class loader
                    cachedPluginJarInfo.setTimestamp(lastestPluginJarInfo.getTimestamp());
                    cachedPluginJarInfo.setFileSize(lastestPluginJarInfo.getFileSize());
                    classLoader = cachedPluginJarInfo.getClassLoader();
                }
            }

            //validate local jar cache if it needs to be updated.
            if(classLoader!=null){
                 // Runs on every reuse of a cached loader, whether it matched by timestamp or by
                 // digest.
                 classLoader.validateCachedLocalJarFiles();
            }
        }

        // Reached on a first load, after a removal, for a changed jar, or when the cached loader
        // has another parent; the new entry replaces the old one under the same name.
        if (classLoader == null) {
            if (StringUtils.isNotBlank(nodeId))
                classLoaderFactory.setNodePrefix(nodeId);

            classLoader = classLoaderFactory.create(file);

            //update cached jar file map
            lastestPluginJarInfo.setClassLoader(classLoader);
            // Reuses the digest from the timestamp-changed case, so the jar is read only once
            // there.
            lastestPluginJarInfo.setMd5(digest == null ? (DigestUtils.md5(FileUtils.readFileToByteArray(file))) : digest);

            cachedPluginJars.put(file.getName(), lastestPluginJarInfo);
        }

        return classLoader;
    }

    private PluginJarInfo getPluginJarClassLoaderInfo(File file) throws FileNotFoundException {
        if (!file.exists()) {
            throw new FileNotFoundException(file.getPath());
        }

        return new PluginJarInfo(file.getAbsolutePath(),
                                 file.lastModified(),
                                 file.length());
    }

    /**
     * True only for a non-null entry whose loader's parent is the loader that loaded
     * PluginFactory; other entries are treated as absent and replaced.
     */
    private static boolean findCachedPluginJarInfo(PluginJarInfo cachedJarCLInfo) {
        return cachedJarCLInfo != null && cachedJarCLInfo.getClassLoader().getParent() == PluginFactory.class.getClassLoader();
    }

    public IEPGManagerProvider getProviderPlugin(File file) {
        return getPlugin(file, IEPGManagerProvider.class);
    }

    public IEPGManagerPublisher getPublisherPlugin(File file) {
        return getPlugin(file, IEPGManagerPublisher.class);
    }

    public IEPGManagerEnhancer getProviderEnhancePlugin(File file) {
        return getPlugin(file, IEPGManagerEnhancer.class);
    }

    public PluginJarInfo removeCachedPluginJar(File file) {
        if (file == null) return null;
        // Dropping the entry makes the next load of a jar with this name build a fresh loader;
        // returns null for a null file or when nothing was cached.
        return cachedPluginJars.remove(file.getName());
    }
}
