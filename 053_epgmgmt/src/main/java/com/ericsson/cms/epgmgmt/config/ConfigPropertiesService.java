package com.ericsson.cms.epgmgmt.config;

import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.service.LifeCycle;
import com.google.common.collect.Maps;

import java.io.File;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The service class used to retrieve all configuration information of EPG manager.
 */
public class ConfigPropertiesService implements LifeCycle {

    private static final String FAILED_TO_RETRIEVE_CONFIG_INFO = "Error in retrieving EPG manager properties";

    public static final String DEFAULT_WORK_FOLDER = "/tmp";

    public static final String GUIDE_DATA_OUT_XML = "GuideDataOut.xml";

    public static final String FTP_FROM_DATABASE_FOLDER = "ftpfromdatabase";

    public static final String FTP_TMP_FOLDER = "ftptmpforprovider";

    public static final String CONFIG_KEY_WORKFOLDER = "workfolder";

    public static final String CONFIG_KEY_PLUGIN_LOG_FOLDER = "pluginSeparatedLogPath";

    public static final String CAMEL_PROPERTIES_SETTING = "com.ericsson.cms.epgmgmt.configuration";

    private static Logger logger = LoggerFactory.getLogger(ConfigPropertiesService.class);

    private IConfigurationService configService;

    /**
     * Set once the first load completes without an exception; init checks it again inside the lock
     * so concurrent starts load only once.
     */
    private boolean inited = false;

    @Override
    public void start() {
        init();
    }

    @Override
    public void stop() {

    }

    /**
     * An empty configuration map is logged as an error but still counts as initialised. Only a
     * thrown exception stops start, rethrown as IllegalStateException.
     */
    private void init() {
        if (inited) {
            return;
        }
        synchronized (this) {
            if (inited) {
                return;
            }

            try {

                Map<String, String> configCamelProperties = configService.getConfigurations();

                if (configCamelProperties == null || configCamelProperties.size() == 0) {
                    logger.error("Cannot Load setting for EPG by {},it mabye caused by wrong setting or License file. ", CAMEL_PROPERTIES_SETTING);
                } else {
                    logger.info("Load setting for EPG:\n {}", configCamelProperties.toString());
                }

                inited = true;
            } catch (Exception e) {
                logger.error(FAILED_TO_RETRIEVE_CONFIG_INFO, e);
                throw new IllegalStateException(FAILED_TO_RETRIEVE_CONFIG_INFO);
            }
        }
    }

    /**
     * Retrieval the value of specified key.
     * 
     * @param key
     *            the key of the property.
     * @return the corresponding string value if found, otherwise the
     *         defaultValue passed by caller.
     */
    public String getPropertyValue(String key, String defaultValue) {
        String value = configService.get(key);
        // Null or "" falls back to the default. A whitespace-only value is not empty, so it comes
        // back trimmed to "" rather than the default.
        return StringUtils.isEmpty(value) ? defaultValue : StringUtils.trim(value);
    }

    /**
     * Gets a Properties object that contains all configurations of EPG manager.<br>
     * If there is error in retrieving the configuration values, The IllegalStateException will be thrown.<br>
     * 
     * @return the properties containing the configuration information.
     * @exception IllegalStateException
     *                if there is error in retrieving configuration information.
     * 
     *                <pre>
     *                Notes:
     *                You can use this method to access properties but it's recommended to always use {@link #getPropertyValue(String, String)}
     *                to access the property. You proably should only use this method for management and monitoring pages.
     *                </pre>
     */
    public Properties getProperties() {
        // With no configService set, this returns an empty Properties instead of throwing.
        Properties properties = new Properties();

        if (configService != null) {
            try {

                // A concurrent map rejects null keys and values, so a null entry in the source
                // makes putAll throw, and that surfaces as IllegalStateException.
                Map<String, String> configCamelProperties = Maps.newConcurrentMap();

                configCamelProperties.putAll(configService.getConfigurations());

                for (Map.Entry<String, String> property : configCamelProperties.entrySet()) {
                    properties.setProperty(property.getKey(), property.getValue());
                }

            } catch (Exception e) {
                logger.error(FAILED_TO_RETRIEVE_CONFIG_INFO, e);
                throw new IllegalStateException(FAILED_TO_RETRIEVE_CONFIG_INFO);
            }

        }
        return properties;
    }

    @Override
    public String toString() {
        // Builds a fresh Properties object on every call, so toString can throw
        // IllegalStateException.
        return this.getProperties().toString();
    }

    /**
     * Gets the work folder which is dedicated to the provider
     * 
     * @param p
     *            Provider
     * @return work folder
     */
    public String getWorkFolderForProvider(Provider p) {
        // For example, work folder "/tmp" and provider id 5 give "/tmp/5" on Unix.
        return getWorkFolder() + File.separator + p.getId();
    }

    /**
     * Gets the work folder which is dedicated to the ingest task
     * 
     * @param task
     *            Task
     * @return work folder
     */
    public String getWorkFolderForIngestTask(Task task) {
        // For example, "/tmp" with partner 3 and task 42 gives "/tmp/3/42".
        return getWorkFolder() + File.separator + task.getPartner().getId() + File.separator + task.getId();
    }

    /**
     * Gets the work folder which is to be used.
     * The {@code workFolder} can be configured. If not configured, default is {@code /tmp}.
     * 
     * @return work folder path
     */
    public String getWorkFolder() {
        return getPropertyValue(CONFIG_KEY_WORKFOLDER, DEFAULT_WORK_FOLDER);
    }

    /**
     * Gets the epg schedule service timezone.
     * The {@code scheduleTimeZone} can be configured. If not configured, default is {@code UTC}.
     * 
     * @return schedule time zone
     */
    public String getScheduleTimezone() {
        return getPropertyValue("scheduleTimeZone", "UTC");
    }

    /**
     * Gets the epg schedule service timezone offset. Minute kind.
     * Provide for UI epg schedule service time display
     * 
     * @return schedule time zone offset
     */
    public int getScheduleTimezoneMinutesOffset() {
        String timeZone = getScheduleTimezone();
        // getOffset returns milliseconds at the current instant, daylight saving included. A
        // +05:30 zone gives 19800000 ms / 1000 / 60 = 330. An unknown zone id falls back to GMT,
        // which gives 0.
        return TimeZone.getTimeZone(timeZone).getOffset(new Date().getTime()) / 1000 / 60;
    }

    /**
     * Gets the temporary folder under the work folder to store the files from provider for processing.
     * 
     * @return temporary folder
     */
    public String getFtpTempFolderForProvider() {
        String tempFolder = getWorkFolder();
        if (tempFolder == null) {
            logger.error("Temp folder not specified for FTP consumer. This will cause reading the whole input file in memory!");
            return null;
        }
        return tempFolder + File.separator + FTP_TMP_FOLDER;
    }

    /**
     * Gets the temporary folder under the work folder to store ftp files when exported from database.
     * 
     * @return temporary folder for the files exported from database for FTP service
     */
    public String getFtpTempFolderFromDatabase() {
        // Uses the same separator as File.separator, read from the system property.
        return getWorkFolder() + System.getProperty("file.separator") + FTP_FROM_DATABASE_FOLDER;
    }

    /**
     * Gets the temporary folder under the work folder to store the files from provider for backup.
     * 
     * @return temporary folder
     */
    public String getBackupTempFoler(Task task) {
        // For example, "/tmp" with partner 3 and task 42 gives "/tmp/backup/3/42".
        return getWorkFolder() + "/backup/" + task.getPartner().getId() + File.separator + task.getId();
    }

    /**
     * Get plugin's log folder.
     * The {@code pluginLogFolder} can be configured. If not configured, default is {@code /opt/sysavio/log/epg}.
     */
    public String getPluginLogFolder() {
        return getPropertyValue(CONFIG_KEY_PLUGIN_LOG_FOLDER, "/opt/sysavio/log/epg");
    }

    /**
     * Get plugin's library folder.
     * The {@code workfolder} can be configured.
     * <p><b>Case 1:</b>
     * If the {@code workfolder} is {@code /tmp} or starts with '/tmp/',
     * {@code /opt/sysavio/cms/plugins/epgmgmt/plugin-libs} is used.
     * <b>Case 2:</b>
     * Otherwise {@code workfolder + "/plugin-libs"} is used.
     * </p>
     * 
     * @return the plugin library folder
     */
    public String getPluginLibFolder() {
        // For example, "/data/epg" gives "/data/epg/plugin-libs", while "/tmp" or "/tmp/x" gives
        // the fixed path.
        return workfolderIsInTmp() ? "/opt/sysavio/cms/plugins/epgmgmt/plugin-libs" : getWorkFolder() + "/plugin-libs";
    }

    /**
     * Check whether "workfolder" is /tmp or starts with /tmp/.
     * 
     * @return whether "workfolder" is in /tmp.
     */
    private boolean workfolderIsInTmp() {
        String workFolder = getWorkFolder();
        // Only an exact "/tmp" or a path under "/tmp/" matches; "/tmpdata" does not.
        return workFolder != null && (workFolder.startsWith("/tmp/") || DEFAULT_WORK_FOLDER.equals(workFolder));
    }

    /**
     * Gets the exported ETV file while saving Guide Data into XML.
     * 
     * @return full filename of exported xml file
     */
    public String getExportedETVFileName() {
        // For example, "/tmp" gives "/tmp/ftpfromdatabase/GuideDataOut.xml" on Unix.
        return getFtpTempFolderFromDatabase() + System.getProperty("file.separator") + GUIDE_DATA_OUT_XML;
    }

    @Autowired
    public void setConfigService(IConfigurationService configService) {
        this.configService = configService;
    }
}
