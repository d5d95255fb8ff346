/*
 * Reads EPG settings from an injected IConfigurationService and turns them into plain values and
 * file-system paths. start() runs a one-time check that logs whether any configuration was loaded;
 * the getters do not depend on it and query the service again on every call. Most path getters
 * build on getWorkFolder(), which falls back to /tmp when the workfolder key is empty, so the
 * provider, task, FTP, backup and plugin library paths all move together when that key changes.
 */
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
 * Config Properties into spring bean with @Autowired
 */
public class ConfigPropertiesService implements LifeCycle{

	private static final String FAILED_TO_RETRIEVE_CONFIG_INFO = "Error in retrieving EPG manager properties";

	public static final String SCHEDULE_TIME_ZONE = "scheduleTimeZone";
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
	 * Set only after a load attempt that did not throw, so a failed attempt leaves it false and a
	 * later start() tries again.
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
	 * Fetches the whole configuration once to confirm the service answers. A null or empty map is
	 * only logged as an error and still counts as initialised, while any exception is rethrown as
	 * IllegalStateException.
	 */
	private void init() {
		//To avoid lock in every call, double check locking.(Check multithreading for synchronized)
		if (inited) {
			return;
		}
		synchronized (this) {
			if (inited) {
				return;
			}
			try {
				Map<String, String> configCamelProperties = configService
						.getConfigurations();
				if (configCamelProperties == null || configCamelProperties.size() == 0) {
					logger.error("Cannot Load setting for EPG by {},it mabye caused by wrong setting or License file. ",
							CAMEL_PROPERTIES_SETTING);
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
	 * A null or empty value from the service gives defaultValue. A value made only of spaces is
	 * not empty, so it comes back as "" after trimming.
	 */
	public String getPropertyValue(String key, String defaultValue) {
		String value = configService.get(key);
		if (StringUtils.isEmpty(value)) {
			return defaultValue;
		}else{
			return StringUtils.trim(value);
		}
	}

	/**
	 * Copies every configuration entry into a new Properties object. Without an injected service
	 * the result is simply empty.
	 */
	public Properties getProperties() {
		Properties properties = new Properties();
        if (configService != null) {
        	try {
				// The concurrent map, like Properties, rejects null keys or values, so such an
				// entry or a null map ends up as the IllegalStateException below.
				Map<String, String> configCamelProperties = Maps
						.newConcurrentMap();
				configCamelProperties.putAll(configService
						.getConfigurations());
				for (Map.Entry<String, String> property : configCamelProperties.entrySet()) {
					properties.setProperty(property.getKey(), property.getValue());
				}
			}catch (Exception e) {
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

	/**
	 * With workfolder /data/epg and provider id 7 this yields /data/epg/7 on a system whose
	 * separator is /.
	 */
	public String getWorkFolderForProvider(Provider p) {
		return getWorkFolder() + File.separator + p.getId();
	}

	/**
	 * Nests the task under its partner's folder, e.g. /tmp/<partner id>/<task id> with the default
	 * work folder.
	 */
	public String getWorkFolderForIngestTask(Task task) {
		return getWorkFolder() + File.separator + task.getPartner().getId()
				+ File.separator + task.getId();
	}

	public String getWorkFolder() {
		return getPropertyValue( ConfigPropertiesService.CONFIG_KEY_WORKFOLDER, DEFAULT_WORK_FOLDER);
	}

	public String getScheduleTimezone() {
		return getPropertyValue(SCHEDULE_TIME_ZONE, "UTC");
	}

	/**
	 * Negates the zone's current offset in minutes. For a zone at UTC+08:00 the offset of
	 * 28,800,000 ms becomes 480, and the method returns -480. An unrecognised zone ID makes
	 * TimeZone fall back to GMT, which gives 0. The current time is passed so daylight saving time
	 * is applied.
	 */
	public int getScheduleTimezoneMinutesOffset() {
		String timeZone = getScheduleTimezone();
		return TimeZone.getTimeZone(timeZone).getOffset(new Date().getTime()) / 1000 / 60 * -1;
	}

	public String getFtpTempFolderForProvider() {
		String tempFolder = getWorkFolder();
		if (tempFolder == null) {
			logger.error("Temp folder not specified for FTP consumer. This will cause reading the whole input file in memory!");
			return null;
		} else {
			return tempFolder + File.separator + FTP_TMP_FOLDER;
		}
	}

	public String getFtpTempFolderFromDatabase() {
		return getWorkFolder()
				+ System.getProperty("file.separator")
				+ FTP_FROM_DATABASE_FOLDER;
	}

	/**
	 * Backups sit under a backup subfolder, e.g. /tmp/backup/<partner id>/<task id> with the
	 * default work folder.
	 */
	public String getBackupTempFoler(Task task) {
		return getWorkFolder() + "/backup/" + task.getPartner().getId()
				+ File.separator + task.getId();
	}

	public String getPluginLogFolder() {
		return getPropertyValue(CONFIG_KEY_PLUGIN_LOG_FOLDER,"/opt/sysavio/log/epg");
	}
	
	/**
	 * A work folder under /tmp gets a fixed plugin library path. Any other work folder keeps its
	 * libraries in its own plugin-libs subfolder.
	 */
	public String getPluginLibFolder() {
		return workfolderIsInTmp() ? "/opt/sysavio/cms/plugins/epgmgmt/plugin-libs" : getWorkFolder()
				+ "/plugin-libs";
	}
	
	/**
	 * True for exactly /tmp or for anything starting with /tmp/, so /tmpdata counts as outside
	 * /tmp.
	 */
	private boolean workfolderIsInTmp(){
		String workFolder = getWorkFolder();
		return !(null == workFolder || (!workFolder.startsWith("/tmp/") && !"/tmp".equals(workFolder)));
	}

	public String getExportedETVFileName() {
		return getFtpTempFolderFromDatabase() + System.getProperty("file.separator") + GUIDE_DATA_OUT_XML;
	}


	/**
	 * Must be set before start() or any getter, since every lookup goes through this service.
	 */
	@Autowired
	public void setConfigService(IConfigurationService configService) {
		this.configService = configService;
	}

}
