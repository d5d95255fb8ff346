/*
 * Builds per-task file loggers under a directory made of three parts: the configured plugin log
 * folder, a folder named from the task's EPG format name and version, and "partner<id>task<id>".
 * Both public factory methods store the task in a field before calling
 * getFolderCheckTypePluginProperty, which reads that field to pick the folder check type from the
 * task's plugin properties. The metadata manager and the config service arrive through autowired
 * setters. The plugin logger must be set with setPluginLogger before getPluginSimpleLogger runs,
 * since that method reports progress through it.
 */
package com.ericsson.cms.epgmgmt.simplelog;

import com.ericsson.cms.epgmgmt.config.ConfigPropertiesService;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.PluginPropertyValue;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entitymanager.EPGMetadataManager;
import com.ericsson.cms.epgmgmt.utility.misc.ExceptionUtility;
import com.ericsson.cms.epgmgmt.utility.misc.SimpleLogger;
import com.ericsson.cms.epgmgmt.utility.misc.Timestamper;
import com.ericsson.epgmgr.plugin.IEPGPluginLogger;
import com.ericsson.epgmgr.plugin.PluginSimpleLogger;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class SimpleLoggerFactory {
    /**
     * Set by each public factory method and read afterwards by getFolderCheckTypePluginProperty,
     * so the check type comes from the task passed to the latest call.
     */
    private Task task;
    private IEPGPluginLogger epgPluginLogger;
    private EPGMetadataManager epgMetadataManager;
    private ConfigPropertiesService systemConfig;

    /**
     * Property name matched case-insensitively against the names of the task's plugin properties.
     */
    private static final String PLUGIN_LOG_FOLDER_CHECK_TYPE_KEY = "LOG_FOLDER_CHECK_TYPE";
    /**
     * Value used when the task has no such property or its value is blank.
     */
    private static final String DEFAULT_LOG_FOLDER_CHECK_TYPE = "SPACE:500";

    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleLoggerFactory.class);

    /**
     * Builds a SimpleLogger for the unmatched records of one merge table. For example, partner 7,
     * task 42 and table "program" give folder
     * <pluginLogFolder>/<formatName><version>/partner7task42 and a file named
     * "Merge_program_unmatched_log_<timestamp>.log".
     */
    public SimpleLogger getMergerSimpleLogger(Task task, String tableName) {
        // Must be assigned before getFolderCheckTypePluginProperty runs, because that method reads
        // this field.
        this.task = task;
        String partnerId = String.valueOf(task.getPartner().getId());
        String taskId = String.valueOf(task.getId());
        EpgFormat format = epgMetadataManager.getEpgFormat(task);
        // Fixed folder name used when no format is found for the task.
        String localPluginLogFolderName = "ETVPublisher";
        if (format != null) {
            localPluginLogFolderName = format.getFormatName() + format.getVersion();
        }
        String pluginLogPath = getConfigPluginSeparatedLogPath() + File.separator + localPluginLogFolderName
                + File.separator + "partner" + partnerId + "task" + taskId;
        String keepLogType = getFolderCheckTypePluginProperty();

        String fileName = "Merge_" + tableName + "_unmatched_log_" + Timestamper.now() + ".log";

        return new SimpleLogger(pluginLogPath, fileName, keepLogType);
    }

    /**
     * Creates the plugin logger by trying up to three places: the configured plugin log folder,
     * then a folder beside the format's jar file, then a PluginSimpleLogger built with no
     * arguments. It then sets both logs to FINE and writes a start banner and a start line.
     */
    public PluginSimpleLogger getPluginSimpleLogger(Task task) {
        this.task = task;
        String partnerId = String.valueOf(task.getPartner().getId());
        String taskId = String.valueOf(task.getId());
        EpgFormat format = epgMetadataManager.getEpgFormat(task);
        String localPluginLogFolderName = format.getFormatName() + format.getVersion();
        String pluginLogPath = getConfigPluginSeparatedLogPath() + File.separator + localPluginLogFolderName
                + File.separator + "partner" + partnerId + "task" + taskId;
        String keepLogType = getFolderCheckTypePluginProperty();
        PluginSimpleLogger simpleLog = null;
        try {
            simpleLog = new PluginSimpleLogger(localPluginLogFolderName, pluginLogPath, keepLogType);
        } catch (Exception e) {
            // The failure is reported both to the plugin logger and to this class's own logger
            // before the second attempt.
            String info = String.format("Fail to create plugin on folder [%s] failed: %s", pluginLogPath,
                    ExceptionUtility.getRootExceptionMsg(e));
            epgPluginLogger.logInformation(info);
            LOGGER.info(info + e.getMessage());

            // The second attempt puts logs beside the jar, e.g. jar /opt/plugins/x.jar gives
            // /opt/plugins/<formatName><version>/partnerNtaskM.
            pluginLogPath = getJarParentPath(format.getJarName()) + File.separator + localPluginLogFolderName
                    + File.separator + "partner" + partnerId + "task" + taskId;
            try {
                simpleLog = new PluginSimpleLogger(localPluginLogFolderName, pluginLogPath, keepLogType);
                // Replaces the path with the one the logger reports for its process log, so the
                // start message shows where logging really goes.
                pluginLogPath = simpleLog.getProcessLogPathName();
                info = String.format("Create a new plugin log with System folder: %s", pluginLogPath);
                epgPluginLogger.logInformation(info);
                LOGGER.info(info);
            } catch (IOException e1) {
                // Last resort: a logger object is still returned, and the start message keeps the
                // jar-based path.
                simpleLog = new PluginSimpleLogger();
                info = String.format("Create plugin log with %s failed: %s", pluginLogPath, e1.getMessage());
                LOGGER.error(info, e1);
            }
        }

        // FINE is set on both the process log and the error log, so messages at that level and
        // above are recorded.
        simpleLog.processLog().setLevel(Level.FINE);
        simpleLog.errorLog().setLevel(Level.FINE);

        String info = "########################## Start ##############################";
        simpleLog.processLog().info(info);

        info = String.format("Starting %s Plugin, ProviderId:%s, TaskId:%s, PluginLogPath:%s", format.getFormatName(), partnerId, taskId, pluginLogPath);

        simpleLog.processLog().info(info);
        epgPluginLogger.logInformation(info);
        return simpleLog;
    }

    /**
     * File.getParent returns null when the path has no parent part, e.g. "x.jar".
     */
    private String getJarParentPath(String jarPathName) {
        File jarFile = new File(jarPathName);
        return jarFile.getParent();
    }

    public void setPluginLogger(IEPGPluginLogger epgPluginLogger) {
        this.epgPluginLogger = epgPluginLogger;
    }

    private String getConfigPluginSeparatedLogPath() {
        return systemConfig.getPluginLogFolder();
    }

    /**
     * Returns the value of the first plugin property whose name equals LOG_FOLDER_CHECK_TYPE,
     * ignoring case. A missing property, or a value that is null, empty or only whitespace, yields
     * DEFAULT_LOG_FOLDER_CHECK_TYPE.
     */
    private String getFolderCheckTypePluginProperty() {
        String folderCheckType = null;
        List<PluginPropertyValue> pluginProperties = task.getPluginPropertyValues();
        for (PluginPropertyValue value : pluginProperties) {
            if (PLUGIN_LOG_FOLDER_CHECK_TYPE_KEY.equalsIgnoreCase(value.getPluginProperty().getPropertyName())) {
                folderCheckType = value.getValue();
                break;
            }
        }
        if (StringUtils.isBlank(folderCheckType)) {
            folderCheckType = DEFAULT_LOG_FOLDER_CHECK_TYPE;
        }
        return folderCheckType;
    }

    @Autowired
    public void setEpgMetadataManager(EPGMetadataManager epgMetadataManager) {
        this.epgMetadataManager = epgMetadataManager;
    }

    @Autowired
    public void setConfigPropertiesService(ConfigPropertiesService configPropertiesService) {
        this.systemConfig = configPropertiesService;
    }
}
