/*
 * Stores a configuration map as a JSON file and reads it back, guarding each access with a file
 * lock: reads take a shared lock over the whole file, and writes try for an exclusive lock without
 * waiting. Both directions catch I/O and lock failures and log them, after which read yields what
 * it has gathered, usually an empty map, and persist leaves the file as it was. The path defaults
 * to epg/epg-configuration.json under the JVM temp directory and can be replaced with
 * setPersistFilePath.
 */
package com.ericsson.cms.epgmgmt.config;

import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;
import com.google.common.base.Throwables;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileConfigurationPersistor implements IConfigurationPersistor {

    private static final String UTF_8 = "utf-8";

    private static final String DEFAULT_CONFIG_PERSIST_FILE = System.getProperty("java.io.tmpdir") + File.separator + "epg" + File.separator + "epg-configuration.json";

    private static Logger logger = LoggerFactory.getLogger(FileConfigurationPersistor.class);

    private String persistFilePath = DEFAULT_CONFIG_PERSIST_FILE;

    public Map<String, String> read() {
        Map<String, String> result = Maps.newHashMap();
        File file = new File(this.persistFilePath);
        // A missing file is not an error, and callers get an empty map.
        if (!file.exists()) {
            logger.warn("fail to read local cache from " + file);
            return result;
        }
        FileInputStream inputStream = null;
        FileLock lock = null;
        try {
            inputStream = new FileInputStream(file);
            // With the shared flag, several readers can hold the lock at once while a writer's
            // exclusive lock is kept out. The call blocks until the lock is granted.
            lock = inputStream.getChannel().lock(0, Long.MAX_VALUE, true);
            if (lock != null) {
                String configJsonContent = IOUtils.toString(inputStream, UTF_8);
                if (StringUtils.isNotBlank(configJsonContent)) {
                    result.putAll(JsonUtil.parseJsonToStringMap(configJsonContent));
                }
            }
        } catch (OverlappingFileLockException e) {
            logger.warn("Can't get file lock, Fail to read local cache from " + this.persistFilePath, e);
        } catch (IOException e) {
            logger.warn("Cannot read local configuration from " + this.persistFilePath, e);
            return result;
        } finally {
            IOUtils.closeQuietly(inputStream);
            // The stream is closed before the lock, and closing its channel already invalidates
            // the lock, so closeQuietly usually finds nothing left to release.
            FileConfigurationPersistor.closeQuietly(lock);
        }

        return result;
    }

    public void persist(Map<String, String> configurations) {
        logger.info("Perisisting configurations to file {}", this.persistFilePath);
        File file = new File(this.persistFilePath);
        String jsonContent = JsonUtil.parseStringMapToJson(configurations);
        // Parent directories and an empty file are created first if needed. If that fails, nothing
        // is written.
        if (createConfigFileIfNotExist(file)) {
            // A blank JSON result leaves the existing file untouched instead of emptying it.
            if (!StringUtils.isBlank(jsonContent)) {
                FileOutputStream outputStream = null;
                FileLock lock = null;
                try {

                    // The stream is opened for append and the file is truncated only once the lock
                    // is held. tryLock returns at once, and gives null if another process holds a lock.
                    outputStream = new FileOutputStream(file, true);
                    lock = outputStream.getChannel().tryLock();
                    if (lock == null) {
                        logger.warn("Can't get file lock, Fail to update local cache from " + this.persistFilePath);
                        return;
                    }
                    outputStream.getChannel().truncate(0);
                    // After truncation the append position is zero, so the JSON replaces the whole
                    // previous content.
                    IOUtils.write(jsonContent, outputStream, UTF_8);

                } catch (OverlappingFileLockException e) {
                    logger.warn("Can't get file lock, Fail to update local cache from " + this.persistFilePath, Throwables.getRootCause(e).getMessage());
                    return;
                } catch (IOException e) {
                    logger.warn("Cannot persist local configuration cache to " + DEFAULT_CONFIG_PERSIST_FILE, Throwables.getRootCause(e).getMessage());
                    return;
                } finally {
                    IOUtils.closeQuietly(outputStream);
                    FileConfigurationPersistor.closeQuietly(lock);
                }
            }
        }
    }

    private boolean createConfigFileIfNotExist(File file) {
        boolean result = true;
        if (!file.exists()) {
            try {
                FileUtils.forceMkdir(new File(this.persistFilePath).getParentFile());
                file.createNewFile();
            } catch (IOException e) {
                logger.error("fail to create the local cache file under " + this.persistFilePath, e);
                result = false;
            }
        }
        return result;
    }

    private static void closeQuietly(FileLock lock) {
        // Checking isValid avoids releasing a lock that closing its channel has already let go.
        if (lock != null && lock.isValid()) {
            try {
                lock.release();
            } catch (final IOException e) {
                logger.warn("fail to close the file lock", e);
            }
        }
    }

    public void setPersistFilePath(String persistFilePath) {
        this.persistFilePath = persistFilePath;
    }
}
