/*
 * Copies each file written by a grouped Camel exchange into a temporary backup folder for the
 * task, then hands the copies to a background thread that sends each one to the task's backup
 * endpoint. process does the local copying on the route's thread and returns once the thread has
 * started. The thread records each archived path, sends the file, and finally deletes the
 * temporary folder and any temporary key file named in the job context. Failures on either side go
 * through logOnException, and both threads read the injected collaborators and
 * reserveFolderStructure.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.camel.endpoint.BackupEndpointBuilder;
import com.ericsson.cms.epgmgmt.config.ConfigPropertiesService;
import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.endpoint.TransferStatus;
import com.ericsson.cms.epgmgmt.endpoint.TransferStatusBuilder;
import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.log.IActivityLogger;
import com.ericsson.cms.epgmgmt.util.MessageEntryUtil;
import com.ericsson.cms.epgmgmt.util.ResourceBundleUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.ProducerTemplate;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.util.CollectionUtils;

public class IngestedFileBackupProcessor extends BaseFileBackupProcessor implements Processor {
    final static Logger LOGGER = LoggerFactory.getLogger(IngestedFileBackupProcessor.class);
    public static final String DEFAULT_ARCHIVED_INDEX_PATH = "/content/epgmanager/archive-index";

    /**
     * getArchiveIndexPath appends "/ingest/" to this, so the default gives
     * "/content/epgmanager/archive-index/ingest/".
     */
    private String archivedIndexFolder = DEFAULT_ARCHIVED_INDEX_PATH;// default folder;
    private IActivityLogger acLogger;
    /**
     * When true, each copy keeps its path relative to the work folder. When false, only the file
     * name is kept, so two sources with the same name in different subfolders map to one
     * destination and the later copy overwrites the earlier.
     */
    private boolean reserveFolderStructure;
    private BackupEndpointBuilder backupEndpointBuilder;
    private ConfigPropertiesService configPropertiesService;


    @Override
    public void process(Exchange exchange) {
        // A missing job or a task without a backup endpoint means no backup is wanted, so the
        // exchange passes through untouched.
        final Job job = exchange.getProperty("EXCHANGE_JOB_PROPERTY", Job.class);
        //if no backup
        if(job == null ||  job.getTask().getBackupEndpoint() == null) {
            return;
        }

        // The aggregated exchanges sit in this property. A null or empty list returns before any
        // folder is resolved.
        List<Exchange> groupExchange = (List<Exchange>)exchange.getProperty("CamelGroupedExchange");
        if (CollectionUtils.isEmpty(groupExchange)) {
            return;
        }
        try {
            final List<File> ingestedFileList = new ArrayList<File>();
            final String fileFolderName = configPropertiesService.getWorkFolderForIngestTask(job.getTask());
            final String backupFolderName = configPropertiesService.getBackupTempFoler(job.getTask());
            for (Exchange e : groupExchange) {
                // This is the full path of the file that an earlier step wrote. If the header is
                // absent, the null path fails below and the exception is logged by the catch.
                final String srcfileName = (String) e.getIn().getHeader("CamelFileNameProduced", String.class);
                // Example: work folder "/work/t1", source "/work/t1/a/b.xml" and backup folder
                // "/tmp/bk" give "/tmp/bk//a/b.xml", which File normalises to "/tmp/bk/a/b.xml",
                // when the structure is kept, and "/tmp/bk/b.xml" otherwise. The substring assumes
                // the source path starts with the work folder.
                String destFileName = backupFolderName + File.separator
                        + (reserveFolderStructure ? srcfileName.substring(fileFolderName.length()) : FilenameUtils.getName(srcfileName));
                final File destFile = new File(destFileName);
                // Commons IO creates any missing parent directories of the destination. An
                // exception here ends the loop, and no thread is started.
                FileUtils.copyFile(new File(srcfileName), destFile);
                ingestedFileList.add(destFile);
            }

            String msg = "Archive ingested files in background now.";
            acLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.ARCHIVE, msg,
                    (long) job.getTask().getPartner().getId(), PartnerTypeEnum.Provider.toString());

            // These values are handed to the background thread, so each call's thread keeps its
            // own.
            final ProducerTemplate producerTemplate = exchange.getContext().createProducerTemplate();
            // The route carries on while the uploads run, so errors from the thread reach only the
            // logs and the message list, not the exchange.
            new BackupIngestFileThread(job, ingestedFileList, producerTemplate, backupFolderName).start();
        } catch (Exception e) {
            logOnException(e, job);
        }
    }

    /**
     * Called after each successful send and once after a failure. It does nothing here, so
     * subclasses can hook in.
     */
    protected void postBackup() {

    }

    /**
     * The exception is turned into a transfer status whose key and message are resolved through
     * ResourceBundleUtil. The same text then goes to the error log, the activity log and the email
     * alert list.
     */
    private void logOnException(Exception e, Job job) {
        TransferStatus errorStatus = TransferStatusBuilder.createConnectionError(e);
        String msg = "Failed to backup ingested files due to [" + ResourceBundleUtil.getString(errorStatus.getErrorKey(), errorStatus.getMsg()) + "]";
        LOGGER.error(msg, e);
        acLogger.log(PluginLogSeverity.ERROR, PluginLogComponent.ARCHIVE, msg,
                job.getTask().getPartnerId(), PartnerTypeEnum.Provider.toString());
        MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.ERROR, "", msg, PluginLogComponent.ARCHIVE));
    }

    @Autowired
    public void setEndpointBuilder(BackupEndpointBuilder backupEndpointBuilder) {
        this.backupEndpointBuilder = backupEndpointBuilder;
    }

    @Autowired
    public void setConfigPropertiesService(ConfigPropertiesService configPropertiesService) {
        this.configPropertiesService = configPropertiesService;
    }

    /**
     * As an inner class, it uses the outer instance's builder, logger, reserveFolderStructure and
     * postBackup.
     */
    private final class BackupIngestFileThread extends Thread {
        private final Job job;
        private final List<File> ingestedFileList;
        private final ProducerTemplate producerTemplate;
        private final String backupFolderName;

        private BackupIngestFileThread(Job job, List<File> ingestedFileList, ProducerTemplate producerTemplate,
                String backupFolderName) {
            this.job = job;
            this.ingestedFileList = ingestedFileList;
            this.producerTemplate = producerTemplate;
            this.backupFolderName = backupFolderName;
        }

        @Override
        public void run() {
            try {
                for (File file : ingestedFileList) {
                    // An endpoint is cloned per file, so each one carries that file's folder and
                    // name as reserveFolderStructure dictates.
                    final Endpoint backupEndpoint = backupEndpointBuilder.cloneEndpoint(job, file, reserveFolderStructure);
                    final String backUpURI = backupEndpointBuilder.getBackupEndpointURI(backupEndpoint, job);
                    // Guarantees one separator between folder and file name, for example "arch"
                    // becomes "arch/" before "b.xml" is appended.
                    final String backupFolder = (backupEndpoint.getFolder().endsWith(File.separator) ? backupEndpoint.getFolder()
                            : backupEndpoint.getFolder() + File.separator);
                    String msg = String.format("Archive the ingested file [%s] to [%s].", file.getName(),
                            backupEndpoint.getSchemaAndServerInfo() + backupFolder
                                    + backupEndpoint.getFileName());

                    // The path is recorded before the send, so it is recorded even if the send
                    // then fails.
                    recordArchiveFilePath(job.getTask().getBackupEndpoint(), (backupFolder
                            + backupEndpoint.getFileName()));

                    acLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.ARCHIVE, msg,
                            job.getTask().getPartnerId(), PartnerTypeEnum.Provider.toString());
                    // The CamelFileName header sets the name the backup producer writes the body
                    // under.
                    producerTemplate.sendBodyAndHeader(backUpURI, file, "CamelFileName", file.getName());
                    postBackup();
                }
                acLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.ARCHIVE, "Done to Archive the ingested files. ",
                        job.getTask().getPartnerId(), PartnerTypeEnum.Provider.toString());
            } catch (Exception e) {
                // An exception here stops the loop, and any remaining files are not sent.
                logOnException(e, job);
                postBackup();
            } finally {
                try {
                    // Runs whether or not the sends succeeded, removing every local copy. If this
                    // throws, the key file below is not deleted.
                    FileUtils.deleteDirectory(new File(backupFolderName));
                    LOGGER.debug("Deleted {}", backupFolderName);
                    // The job context may hold the path of a temporary key file used for the
                    // backup connection. deleteQuietly ignores a failure to remove it.
                    String backupKeyFilePath = (String)job.getContext().get("BACKUP_SFTP_KEY_TMP_FILE");
                    if (!StringUtils.isEmpty(backupKeyFilePath)) {
                        FileUtils.deleteQuietly(new File(backupKeyFilePath));
                        LOGGER.debug("Deleted {}", backupKeyFilePath);
                    }
                } catch (IOException e) {
                    LOGGER.error(" Unable to delete " + backupFolderName + " " + e.getMessage());
                    LOGGER.debug(e.getMessage(), e);
                }
                try {
                    // Each call to process creates its own template, so the thread stops it here
                    // once it has finished with it. A failure to stop is logged only at debug
                    // level.
                    producerTemplate.stop();
                } catch (Exception e) {
                    LOGGER.debug(e.getMessage(), e);
                }
            }

        }

    }

    public void setReserveFolderStructure(boolean reserveFolderStructure) {
        this.reserveFolderStructure = reserveFolderStructure;
    }

    public void setArchivedIndexFolder(String archivedIndexFolder) {
        this.archivedIndexFolder = archivedIndexFolder;
    }

    @Required
    @Autowired
    @Override
    public void setActivityLogger(IActivityLogger acLogger) {
        this.acLogger = acLogger;
    }

    @Override
    protected String getArchiveIndexPath() {
        // With a folder of "/data/idx", this returns "/data/idx/ingest/".
        return archivedIndexFolder + "/ingest/";
    }

}
