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

public class ConfigPropertiesService implements LifeCycle {

    /**
     * Error message for configuration.
     */
    private static final String FAILED_TO_RETRIEVE_CONFIG_INFO =
                    "Error in retrieving EPG manager properties";
    
    public static final String SCHEDULE_TIME_ZONE = "scheduleTimeZone";

    public static final String DEFAULT_WORK_FOLDER = "/tmp";

    public static final String GUIDE_DATA_OUT_XML = "GuideDataOut.xml";

    public static final String FTP_FROM_DATABASE_FOLDER = "ftpfromdatabase";

    public static final String FTP_TMP_FOLDER = "ftptmpforprovider";
    
    public static final String CONFIG_KEY_WORKFOLDER = "workfolder";

    public static final String CONFIG_KEY_PLUGIN_LOG_FOLDER = "pluginSeparatedLogPath";

    public static final String PROGRAM_IDS_FOR_ME_TXT = "programIdsForME.txt";
        
    public static final String CAMEL_PROPERTIES_SETTING = "com.ericsson.cms.epgmgmt.configuration";
    
    /**
     * Constant to hold the class logger for logging through instance methods.
     */
    private static Logger logger = LoggerFactory.getLogger(ConfigPropertiesService.class);



    /**
     * Configuration service dependency.
     */
    private IConfigurationService configService;



    /**
     * Flag that indicates if this service is initialized.
     */
    private boolean inited = false;


    @Override
    public void start() {
        init();
    }

    @Override
    public void stop() {
        // noop
    }



    /**
     * Creates initial configuration parameters.
     * 
     */
    private void init() {
        if (inited) {
            return;
        }

        // Checked again under the lock so that only one thread loads the configuration.
        synchronized (this) {
            if (inited) {
                return;
            }
            try {
                
                final Map<String, String> configCamelProperties = configService.getConfigurations();                
                // An empty or missing configuration is only logged. The service is still marked
                // initialized and start does not fail.
                if(configCamelProperties== null || configCamelProperties.size() == 0){
                    logger.error("Cannot Load setting for EPG by {},it mabye caused by wrong setting or License file. ",CAMEL_PROPERTIES_SETTING);
                }else{
                    logger.info("Load setting for EPG:\n {}" ,configCamelProperties.toString());
                }
                                
                inited = true;
            } catch (Exception e) {
                logger.error(FAILED_TO_RETRIEVE_CONFIG_INFO, e);
                // inited stays false on failure, so a later start tries again.
                throw new IllegalStateException(FAILED_TO_RETRIEVE_CONFIG_INFO);
            }
        }
    }


    /**
     * A null or empty value gives defaultValue. Any other value is trimmed, so a value of only
     * blanks comes back as an empty string.
     */
    public String getPropertyValue(final String key, final String defaultValue) {
        final String value = configService.get(key);
        return StringUtils.isEmpty(value) ? defaultValue: StringUtils.trim(value);
    }

    /**
     * Returns empty Properties when no configuration service is set.
     */
    public Properties getProperties() {
        final Properties properties = new Properties();        
        if (configService != null) {
            try {                
                // A concurrent map rejects null keys and values. A null entry, or a null map from
                // getConfigurations, throws here and ends as IllegalStateException. The same
                // applies to toString.
                final Map<String, String> configCamelProperties = Maps.newConcurrentMap();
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
        return getProperties().toString();
    }

    /*
     * return per provider work folder, workfolder/providerId
     */
    public String getWorkFolderForProvider(Provider p) {
        // For example, work folder /data and provider 7 give /data/7.
        return getWorkFolder() + File.separator + p.getId() ;
    }

    /**
     * return work folder workfolder/providerId/taskId
     * 
     * @param task the ingest task
     */
    public String getWorkFolderForIngestTask(Task task) {
        return getWorkFolder() + File.separator
                        + task.getPartner().getId() + File.separator + task.getId();                                    
    }

    /**
     * get work folder from configuration properties, return /tmp when it is not configured.
     */
    public String getWorkFolder() {
        return this.getPropertyValue(CONFIG_KEY_WORKFOLDER, DEFAULT_WORK_FOLDER);
    }


    /**
     * Gets the schedule timezone.
     * 
     * @return the schedule timezone
     */
    public String getScheduleTimezone() {
        return this.getPropertyValue(SCHEDULE_TIME_ZONE, "UTC");
    }

    
    /**
     * Gets the negated offset of the schedule timezone from UTC, in minutes.
     */
    public int getScheduleTimezoneMinutesOffset() {
        String timeZone = this.getScheduleTimezone();
        return TimeZone.getTimeZone(timeZone).getOffset(new Date().getTime())/1000/60*(-1);
    }
    

    /**
     * Gets the FTP temporary folder for provider.
     * 
     * @return the FTP temporary folder for provider
     */
    public String getFtpTempFolderForProvider() {
        // getWorkFolder falls back to /tmp when the key is unset or empty.
        final String tempFolder = this.getWorkFolder();

        if (tempFolder == null) {
            logger.error("Temp folder not specified for FTP consumer. "
                            + "This will cause reading the whole input file in memory!");
            return null;
        }
        return tempFolder + File.separator + FTP_TMP_FOLDER;
    }



    /**
     * get the folder for files taken from the database.
     * 
     * @return folder of ftp from database
     */
    public String getFtpTempFolderFromDatabase() {
        return this.getWorkFolder() + System.getProperty("file.separator") + FTP_FROM_DATABASE_FOLDER;
    }


    /**
     * get backup temp folder by partner and task, workfolder/backup/providerId/taskId.
     * 
     * @param t the task
     * @return the backup folder
     */
    public String getBackupTempFoler(Task t) {
        return this.getWorkFolder() + "/backup/"
                        + t.getPartner().getId() + File.separator + t.getId();
    }



    /**
     * Get plugin's log folder.
     * The {@code pluginLogFolder} can be configured. If not configured, default is {@code /opt/sysavio/log/epg}.
     */
    public String getPluginLogFolder() {
        return getPropertyValue(CONFIG_KEY_PLUGIN_LOG_FOLDER, "/opt/sysavio/log/epg");
    }

    /**
     * Gets the plugin lib folder.
     * 
     * @return the plugin lib folder
     */
    public String getPluginLibFolder() {
        // A work folder under /tmp switches the plugin libraries to a fixed folder outside the
        // work folder.
        return workfolderIsInTmp()? "/opt/sysavio/cms/plugins/epgmgmt/plugin-libs"
                        : getWorkFolder() + "/plugin-libs";
    }

    /**
     * check if workfolder is in tmp.
     * 
     * @return true if workfolder is in tmp;false if workfolder is not in tmp.
     */
    private boolean workfolderIsInTmp() {
        String workFolder = this.getWorkFolder();
        // Matches /tmp itself and paths below /tmp/, but not a sibling such as /tmpdata.
        return workFolder != null && (workFolder.startsWith(DEFAULT_WORK_FOLDER + "/") || DEFAULT_WORK_FOLDER.equals(workFolder));
    }
    

    /**
     * get exported etv file name.
     * 
     * @return file path string contains file name.
     */
    public String getExportedETVFileName() {
        return this.getFtpTempFolderFromDatabase() + System.getProperty("file.separator")
                        + GUIDE_DATA_OUT_XML;
    }

    @Autowired
    public void setConfigService(final IConfigurationService configurationService) {
        this.configService = configurationService;
    }
    
    /**
     * The returned path ends with a separator, so a file name can be appended directly.
     */
    public String getTaskShardFolder(Task task) {
        return "/opt/sysavio/cms/plugins/provider/tmp/" + task.getPartner().getId() 
                        + File.separator + task.getId() + File.separator; 
    }
    
    public String getProgramIdsForMetadataEnhanceFile(Task task) {
        return this.getTaskShardFolder(task) + PROGRAM_IDS_FOR_ME_TXT;
    }
    
    
}
