/*
 * Backs up the files that an aggregated Camel route has just written, reading each grouped
 * exchange's CamelFileNameProduced path. With a Job on the exchange, process sends each existing
 * file through the ProducerTemplate to an endpoint built by BackupEndpointBuilder. It records the
 * destination with recordArchiveFilePath and reports outcomes to the activity logger. It then
 * optionally preserves copies through FilePreservationUtil and finally calls the postBackup hook.
 * Without a Job, handleLocalFolderBackup only preserves the files. Errors are logged rather than
 * rethrown from process, and one file's failure does not stop the others.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.camel.endpoint.BackupEndpointBuilder;
import com.ericsson.cms.epgmgmt.config.ConfigPropertiesService;
import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.log.IActivityLogger;
import com.ericsson.cms.epgmgmt.util.FilePreservationUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.ProducerTemplate;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.util.CollectionUtils;

/**
 * recordArchiveFilePath, called after each successful send, is inherited from the base class,
 * which reads the index folder through getArchiveIndexPath.
 */
public class IngestedFileBackupProcessor extends BaseFileBackupProcessor implements Processor {
    private static final Logger LOGGER = LoggerFactory.getLogger(IngestedFileBackupProcessor.class);

    @Autowired
    private BackupEndpointBuilder backupEndpointBuilder;

    @Autowired
    private ConfigPropertiesService configPropertiesService;

    /**
     * Each file is sent synchronously; a failure of the send surfaces as an exception inside
     * backupFile.
     */
    @Autowired
    private ProducerTemplate producerTemplate;

    @Autowired
    protected IActivityLogger activityLogger;

    /**
     * Passed unchanged to cloneEndpoint for every file.
     */
    private boolean reserveFolderStructure = false;
    private String archivedIndexFolder;
    
    // Enable/disable file preservation during backup operations
    private boolean preserveBackupFiles = true;

    @Override
    public void process(Exchange exchange) throws Exception {
        LOGGER.info("IngestedFileBackupProcessor - Starting file backup process");
        
        // 检查是否有Job对象
        Job job = exchange.getProperty("EXCHANGE_JOB_PROPERTY", Job.class);
        // The job is read under EXCHANGE_JOB_PROPERTY; when it is absent the run is treated as
        // local-folder ingestion, skipping task checks, endpoint building and activity logging.
        if (job == null) {
            LOGGER.info("Job is null, handling local folder ingestion without database operations");
            handleLocalFolderBackup(exchange);
            return;
        }
        
        Task task = job.getTask();
        // A job without a task, or a task without a backup endpoint, ends processing with only a
        // log line, so no files are preserved either.
        if (task == null) {
            LOGGER.warn("Task is null, cannot backup files");
            return;
        }
        
        // Check if backup endpoint is configured
        if (task.getBackupEndpoint() == null) {
            LOGGER.info("No backup endpoint configured for task {}, skipping backup", task.getName());
            return;
        }
        
        // Camel's grouped-exchange aggregation keeps the aggregated exchanges in this property,
        // and each element is used as an Exchange.
        List<Exchange> exchanges = exchange.getProperty("CamelGroupedExchange", List.class);

        // Null and empty lists are treated alike.
        if (CollectionUtils.isEmpty(exchanges)) {
            LOGGER.info("No files to backup");
            return;
        }

        try {
            List<String> ingestedFiles = new ArrayList<>();

            // Paths are gathered first so backup and preservation walk the same list; exchanges
            // whose header is missing or empty are skipped.
            for (Exchange ex : exchanges) {
                String path = ex.getIn().getHeader("CamelFileNameProduced", String.class);

                if (StringUtils.isNotEmpty(path)) {
                    ingestedFiles.add(path);
                }
            }

            if (ingestedFiles.isEmpty()) {
                LOGGER.info("No ingested files to backup");
                return;
            }

            // Each file has its own try, so an exception from one send is logged and reported
            // while the loop moves on to the next path.
            for (String filePath : ingestedFiles) {
                try {
                    backupFile(job, filePath);
                } catch (Exception e) {
                    LOGGER.error("Failed to backup file: {}", filePath, e);
                    
                    if (job != null && job.getTask() != null) {
                        try {
                            // Activity logging has its own catch, so a failure there, including a
                            // task with no id, cannot escape the per-file handler.
                            activityLogger.log(
                                PluginLogSeverity.ERROR,
                                PluginLogComponent.ARCHIVE,
                                "Failed to backup file: " + filePath,
                                job.getTask().getId().longValue(),
                                e.getMessage()
                            );
                        } catch (Exception logEx) {
                            LOGGER.error("Error logging activity: {}", logEx.getMessage(), logEx);
                        }
                    }
                }
            }

            // 使用标准工具类保存文件，当启用文件保存时
            if (preserveBackupFiles) {
                // This pass runs after all backups, whatever their outcome, and only while
                // preserveBackupFiles is true, which is the default; paths that are gone or are
                // not regular files are skipped.
                for (String filePath : ingestedFiles) {
                    try {
                        File file = new File(filePath);
                        if (file.exists() && file.isFile()) {
                            // The label keeps its first 20 characters: task 42 named
                            // NightlyGuideImport gives Task_42_NightlyGuideImport (26 characters),
                            // saved as Task_42_NightlyGuide.
                            String description = "Task_" + task.getId() + "_" + task.getName();
                            // 确保描述不会过长
                            if (description.length() > 20) {
                                description = description.substring(0, 20);
                            }
                            
                            // 使用公共工具类保存文件
                            FilePreservationUtil.preserveFile(file, description);
                        }
                    } catch (Exception e) {
                        LOGGER.warn("Failed to preserve file using FilePreservationUtil: {}", filePath, e);
                    }
                }
            }

            // Reached even when some backups failed, since the per-file catches absorb them;
            // skipped only if an exception escapes the loops.
            postBackup();
        } catch (Exception e) {
            LOGGER.error("Error during file backup process", e);
            
            if (job != null && job.getTask() != null) {
                try {
                    activityLogger.log(
                        PluginLogSeverity.ERROR,
                        PluginLogComponent.ARCHIVE,
                        "Error during file backup process",
                        job.getTask().getId().longValue(),
                        e.getMessage()
                    );
                } catch (Exception logEx) {
                    LOGGER.error("Error logging activity: {}", logEx.getMessage(), logEx);
                }
            }
        }
    }
    
    /**
     * 处理本地文件夹摄取的备份
     */
    private void handleLocalFolderBackup(Exchange exchange) {
        try {
            List<Exchange> exchanges = exchange.getProperty("CamelGroupedExchange", List.class);
            
            // Unlike the Job path, this ignores preserveBackupFiles and sends nothing to a backup
            // endpoint; every existing regular file is preserved under the fixed label LOCAL.
            if (CollectionUtils.isEmpty(exchanges)) {
                LOGGER.info("No files to backup for local folder ingestion");
                return;
            }
            
            for (Exchange ex : exchanges) {
                String path = ex.getIn().getHeader("CamelFileNameProduced", String.class);
                
                if (StringUtils.isNotEmpty(path)) {
                    File file = new File(path);
                    if (file.exists() && file.isFile()) {
                        LOGGER.info("Preserving local file: {}", path);
                        
                        // 使用标准工具类保存文件
                        try {
                            // A failure is confined to this file so the remaining files are still
                            // handled.
                            FilePreservationUtil.preserveFile(file, "LOCAL");
                        } catch (Exception e) {
                            LOGGER.warn("Failed to preserve local file: {}", path, e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Keeps property or header access errors away from process, which returns right after
            // this call.
            LOGGER.error("Error handling local folder backup", e);
        }
    }

    /**
     * A missing file is only warned about and the method returns normally, so it is neither sent
     * nor reported as an error; later failures are logged and rethrown to the per-file handler in
     * process.
     */
    private void backupFile(Job job, String filePath) throws Exception {
        File file = new File(filePath);

        if (!file.exists()) {
            LOGGER.warn("File not found: {}", filePath);
            return;
        }
        
        LOGGER.info("Backing up file: {}", filePath);
        
        try {
            // cloneEndpoint derives a per-file endpoint from the job and file; its folder and file
            // name feed the recorded destination, and getBackupEndpointURI turns it into the URI
            // the template sends to.
            Endpoint backupEndpoint = backupEndpointBuilder.cloneEndpoint(job, file, reserveFolderStructure);
            String backupUri = backupEndpointBuilder.getBackupEndpointURI(backupEndpoint, job);
            
            LOGGER.info("Backup URI: {}", backupUri);
            
            // 使用原始文件而不是文件内容
            File backupFile = new File(filePath);
            
            // The destination is computed here rather than reported by the producer: with folder
            // /archive/epg and no endpoint file name, /in/guide.xml becomes
            // /archive/epg/guide.xml; a non-empty endpoint file name replaces guide.xml.
            String destinationPath = backupEndpoint.getFolder() + File.separator + 
                    (StringUtils.isEmpty(backupEndpoint.getFileName()) ? file.getName() : backupEndpoint.getFileName());
            
            // The File object itself is the body, with CamelFileName set to its bare name.
            producerTemplate.sendBodyAndHeader(backupUri, backupFile, "CamelFileName", backupFile.getName());
            
            // Recorded only after the send returns without an exception.
            recordArchiveFilePath(backupEndpoint, destinationPath);
            
            LOGGER.info("Successfully backed up file: {} to {}", filePath, destinationPath);
            
            // A logging error is caught here, so that it is not rethrown and taken by process for
            // a failed backup.
            if (job != null && job.getTask() != null) {
                try {
                    activityLogger.log(
                        PluginLogSeverity.INFORMATION,
                        PluginLogComponent.ARCHIVE,
                        "Successfully backed up file",
                        job.getTask().getId().longValue(),
                        "From: " + filePath + " To: " + destinationPath
                    );
                } catch (Exception logEx) {
                    LOGGER.error("Error logging activity: {}", logEx.getMessage(), logEx);
                }
            }
        } catch (Exception e) {
            LOGGER.error("Error backing up file: {}", filePath, e);
            throw e;
        }
    }

    /**
     * Empty hook called once after a Job-path run; subclasses can override it.
     */
    protected void postBackup() {
        // Post-backup processing can be added here
    }

    @Override
    protected String getArchiveIndexPath() {
        // Null until setArchivedIndexFolder has run.
        return archivedIndexFolder;
    }

    @Required
    public void setReserveFolderStructure(boolean reserveFolderStructure) {
        this.reserveFolderStructure = reserveFolderStructure;
    }

    @Required
    public void setArchivedIndexFolder(String archivedIndexFolder) {
        this.archivedIndexFolder = archivedIndexFolder;
    }
    
    /**
     * No property injection exists for this flag, so only this setter moves it off its default of
     * true.
     */
    public void setPreserveBackupFiles(boolean preserveBackupFiles) {
        this.preserveBackupFiles = preserveBackupFiles;
    }
}
