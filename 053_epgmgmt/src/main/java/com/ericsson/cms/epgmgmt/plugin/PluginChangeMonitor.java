package com.ericsson.cms.epgmgmt.plugin;

import com.ericsson.cms.epgmgmt.utility.io.FileUtils;

import java.io.File;
import java.util.concurrent.ThreadFactory;

import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.monitor.FileAlterationListener;
import org.apache.commons.io.monitor.FileAlterationMonitor;
import org.apache.commons.io.monitor.FileAlterationObserver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Utility for monitoring a specific folder's change.
 * 
 */
public class PluginChangeMonitor {
    private static Logger logger = LoggerFactory.getLogger(EPGPluginManager.class);

    private FileAlterationMonitor pluginFileMonitor;
    private FileAlterationListener fileHandler;
    /**
     * Files changed within the last 5000 ms are skipped on this scan and picked up on a later one.
     * This avoids reading a file that is still being copied.
     */
    private long fileModificationCutOff = 5000;// avoid to read small incomplete
                                               // file

    /**
     * 
     * Constructor function.
     * 
     * @param name
     *            name for the monitor.
     * @param scanIntervalInMills
     *            scan interval, how much time will scan whether file changes.
     */
    public PluginChangeMonitor(String name, long scanIntervalInMills) {
        // Polling interval in milliseconds between folder scans.
        pluginFileMonitor = new FileAlterationMonitor(scanIntervalInMills);
        pluginFileMonitor.setThreadFactory(addThreadFactory(name));
    }

    /**
     * 
     * add listener to monitor.
     * 
     * @param fileHandler
     */
    public void addFileHandler(FileAlterationListener fileHandler) {
        // Only one listener is held. It is attached to observers when addMonitorFolder runs, so it
        // must be set before that call. Setting it again later does not change observers that
        // already exist.
        this.fileHandler = fileHandler;
    }

    /**
     * 
     * start the monitor.
     * 
     */
    public void start() {
        try {
            // Failures are logged, not thrown; the caller keeps running, but file changes will not
            // be picked up.
            pluginFileMonitor.start();
        } catch (Exception e) {
            // shouldn't be here, just consider it as incomplete upgrade and
            // won't block current process.
            logger.error("Failed to start the plugin file monitor, the dynamic update will not work.", e);
        }
    }

    /**
     * 
     * stop the monitor.
     * 
     */
    public void stop() {
        if (pluginFileMonitor != null) {
            try {
                pluginFileMonitor.stop();
            } catch (Exception e) {
                // shouldn't be here, just consider it as incomplete upgrade and
                // won't block current process.
                logger.warn("Failed to stop the plugin file monitor.", e);
            }
        }

    }

    /**
     * 
     * add folder to be monitored.
     * 
     * @param fileSuffixName
     *            suffix of the files which will be monitored for the folder.
     * @param folderNames
     *            the folder paths.
     */
    public void addMonitorFolder(String fileSuffixName, String... folderNames) {
        // The suffix match ignores case, so ".jar" also matches "A.JAR". Directories are excluded.
        IOFileFilter nameFilter = FileFilterUtils.suffixFileFilter(fileSuffixName, IOCase.INSENSITIVE);
        addMonitorFolder(FileFilterUtils.makeFileOnly(nameFilter), folderNames);
    }

    /**
     * 
     * add folder to be monitored.
     * 
     * @param filter
     *            file filter.
     * @param folderNames
     *            the path of folder which needs to be monitored.
     */
    public void addMonitorFolder(IOFileFilter filter, String... folderNames) {
        // A file must pass both the age check and the given filter.
        IOFileFilter andFilters = FileFilterUtils.and(new IOFileFilter() {

            @Override
            public boolean accept(File dir, String name) {
                // The name-based form always rejects; the file-based form below does the age
                // check.
                return false;
            }

            @Override
            // to avoid swipe back the file for some incomplete file.
            public boolean accept(File file) {
                long realChangeTime = FileUtils.getChangeTime(file);

                // With the 5000 ms cutoff, a file changed 3000 ms ago is skipped and one changed
                // 6000 ms ago is accepted.
                boolean isOlderThanExpectation = (System.currentTimeMillis() - realChangeTime) >= fileModificationCutOff;
                if (!isOlderThanExpectation) {
                    logger.debug("The file " + file.getName() + " is just created , it might be in copying process.");
                }
                return isOlderThanExpectation;
            }

        }, filter);

        for (String folder : folderNames) {
            // Each folder gets its own observer, sharing the same filter and listener.
            pluginFileMonitor.addObserver(addObserver(andFilters, folder));

        }
    }

    private FileAlterationObserver addObserver(IOFileFilter filter, String folder) {
        FileAlterationObserver observer = new FileAlterationObserver(new File(folder), filter);
        observer.addListener(fileHandler);
        return observer;
    }

    private ThreadFactory addThreadFactory(final String name) {
        return new ThreadFactory() {
            // Numbering starts at 1, so threads are named "<name>-1", "<name>-2", and so on.
            private int counter = 1;

            public Thread newThread(Runnable r) {
                return new Thread(r, name + "-" +counter++);

            }
        };
    }

}
