/*
 * Backs up the files of a grouped ingest exchange to the task's backup endpoint. process copies
 * each ingested file into a backup work folder on the route's thread. It then starts a background
 * thread that sends the copies one by one through a producer template and afterwards deletes the
 * work folder and any temporary SFTP key file. Nothing happens when the exchange carries no job,
 * the task has no backup endpoint or there are no grouped exchanges. Errors in copying or sending
 * are caught and written to the log, the activity log and the alert messages rather than thrown.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.camel.endpoint.BackupEndpointBuilder;
import com.ericsson.cms.epgmgmt.config.ConfigPropertiesService;
import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.endpoint.TransferStatus;
import com.ericsson.cms.epgmgmt.endpoint.TransferStatusBuilder;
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

/**
 * <b>IngestedFileBackupProcessor</b>
 * <p>
 * This processor copies ingested files into a backup work folder and sends them to the task's backup endpoint.
 * <p>
 * 
 */
public class IngestedFileBackupProcessor implements Processor {

    /** The Constant LOGGER. */
    static final Logger LOGGER = LoggerFactory.getLogger(IngestedFileBackupProcessor.class);
    /**
     * Required, and used both by process and by the background thread.
     */
    private IActivityLogger acLogger;
    /** determine use reserve folder structure or not. */
    private boolean reserveFolderStructure;
    /** endpoint builder. */
    private BackupEndpointBuilder backupEndpointBuilder;
    /** The configuration properties service. */
    private ConfigPropertiesService configPropertiesService;
    /**
     * The job be working on.
     */
    private Job job;
    /**
     * The ingested file list. for sending back to backup endpoint
     */
    private List<File> ingestedFileList;
    /** sends the files to the backup endpoint. */
    private ProducerTemplate producerTemplate;
    /** work folder for backup. */
    private String backupFolderName;

    /**
     * Processes the message exchange.
     * <p>
     * 
     * @param exchange
     *            the message exchange
     */
    @SuppressWarnings("unchecked")
    public synchronized void process(final Exchange exchange) {
        // The job, file list, template and folder are kept in fields so the background thread can
        // copy them; the method is synchronized so one call fills them all before its thread takes
        // its copies.
        job = exchange.getProperty("EXCHANGE_JOB_PROPERTY", Job.class);

        if (job == null || job.getTask().getBackupEndpoint() == null) {
            // Without a job or backup endpoint the processor does nothing and the exchange passes
            // on unchanged.
            return;
        }
        final List<Exchange> groupExchange = (List<Exchange>) exchange.getProperty(Exchange.GROUPED_EXCHANGE);

        if (CollectionUtils.isEmpty(groupExchange)) {
            return;
        }
        try {
            ingestedFileList = new ArrayList<>();
            // Cleared first so the catch block deletes only a folder named by this call.
            backupFolderName = null;
            final String fileFolderName = configPropertiesService.getWorkFolderForIngestTask(job.getTask());
            backupFolderName = configPropertiesService.getBackupTempFoler(job.getTask());

            for (Exchange e : groupExchange) {
                final String srcfileName;
                srcfileName = (String) e.getIn().getHeader("CamelFileNameProduced", String.class);
                // With reserveFolderStructure the path below the work folder is kept, otherwise
                // only the name; the source must start with the work folder path. For work folder
                // "/work/t1/", source "/work/t1/sub/a.xml" and backup folder "/bk", this gives
                // "/bk/sub/a.xml" or "/bk/a.xml".
                String destFileName = backupFolderName
                        + File.separator
                        + (reserveFolderStructure ? srcfileName.substring(fileFolderName.length()) : FilenameUtils
                                .getName(srcfileName));
                File destFile = new File(destFileName);
                FileUtils.copyFile(new File(srcfileName), destFile);

                ingestedFileList.add(destFile);
            }
            String msg = "Archive ingested files in background now.";
            acLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.ARCHIVE, msg, job.getTask().getPartner()
                    .getId(),
                    PartnerTypeEnum.Provider.toString());
            // A fresh template per call; the background thread stops it when done.
            producerTemplate = exchange.getContext().createProducerTemplate();

            // The copies are sent asynchronously, so process returns before the backup finishes.
            new BackupIngestFileThread().start();

        } catch (Exception e) {
            // A copy failure removes the partly filled backup folder, and the thread is not
            // started.
            logOnException(e);
            if (backupFolderName != null) {
                FileUtils.deleteQuietly(new File(backupFolderName));
            }
        }
    }

    /**
     * Hook called after each file is sent to the backup endpoint.
     */
    protected void postBackup() {
        // Do nothing
    }

    /**
     * Takes its own copies of the outer fields when constructed, which happens inside the
     * synchronized process, so a later call that overwrites those fields does not change the files
     * or job of a running backup.
     */
    private final class BackupIngestFileThread extends Thread {

        private final Job job = IngestedFileBackupProcessor.this.job;
        private final List<File> ingestedFileList = IngestedFileBackupProcessor.this.ingestedFileList;
        private final ProducerTemplate producerTemplate = IngestedFileBackupProcessor.this.producerTemplate;
        private final String backupFolderName = IngestedFileBackupProcessor.this.backupFolderName;

        @Override
        public void run() {
            try {
                for (File file : ingestedFileList) {
                    // Each file is sent to a URI built for that file, with CamelFileName set to
                    // the file's name so the endpoint writes it under that name.
                    String endpointUri = job.getTask().getBackupEndpoint().getQuickURI();
                    String msg = String.format("Archive the ingested file [%s] to Channel[%s].", file.getName(),
                            endpointUri);
                    acLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.ARCHIVE, msg, job.getTask()
                            .getPartnerId(),
                            PartnerTypeEnum.Provider.toString());
                    String backUpURI = backupEndpointBuilder.getBackupEndpointURI(job, file, reserveFolderStructure);
                    producerTemplate.sendBodyAndHeader(backUpURI, file, "CamelFileName",
                            file.getName());

                    postBackup();

                }
                // Logged only after every file was sent without error.
                acLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.ARCHIVE,
                        "Done to Archive the ingested files. ", job.getTask().getPartnerId(),
                        PartnerTypeEnum.Provider.toString());

            } catch (Exception e) {
                // A send failure stops the loop, so remaining files are not sent; the error is
                // logged against the thread's own job copy.
                logOnException(e, job);
            } finally {
                // delete work folder
                try {
                    // Cleanup runs whether or not sending succeeded; the key file path is optional
                    // in the job context.
                    FileUtils.deleteDirectory(new File(backupFolderName));
                    LOGGER.debug("Deleted {}", backupFolderName);

                    String backupKeyFilePath = (String) job.getContext().get("BACKUP_SFTP_KEY_TMP_FILE");
                    if (!StringUtils.isEmpty(backupKeyFilePath)) {
                        FileUtils.deleteQuietly(new File(backupKeyFilePath));
                        LOGGER.debug("Deleted {}", backupKeyFilePath);
                    }
                } catch (final IOException e) {
                    LOGGER.error(" Unable to delete " + backupFolderName + " " + e.getMessage());
                    LOGGER.debug(e.getMessage(), e);
                }
                try {
                    // Stop errors are logged at debug level only and never rethrown.
                    producerTemplate.stop();
                } catch (final Exception e) {
                    LOGGER.debug(e.getMessage(), e);
                }
            }
        }

    }

    private void logOnException(final Exception e) {
        // Reports against the outer job field as last set by process.
        logOnException(e, job);
    }

    private void logOnException(final Exception e, final Job job) {
        TransferStatus errorStatus = TransferStatusBuilder.createConnectionError(e);
        // The text is resolved through ResourceBundleUtil from the status's error key, with the
        // status message as the second argument.
        String msg = "Failed to backup ingested files due to ["
                + ResourceBundleUtil.getString(errorStatus.getErrorKey(), errorStatus.getMsg()) + "]";
        LOGGER.error(msg, e);
        acLogger.log(PluginLogSeverity.ERROR, PluginLogComponent.ARCHIVE, msg, job.getTask().getPartnerId(),
                PartnerTypeEnum.Provider.toString());
        MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.ERROR, "", msg, PluginLogComponent.ARCHIVE));
    }

    /**
     * Sets the endpoint builder.
     * 
     * @param backupEndpointBuilder
     *            the new endpoint builder
     */
    @Autowired
    public void setEndpointBuilder(final BackupEndpointBuilder backupEndpointBuilder) {
        this.backupEndpointBuilder = backupEndpointBuilder;
    }

    /**
     * Sets the configuration properties service.
     * 
     * @param configPropertiesService
     *            the new configuration properties service
     */
    @Autowired
    public void setConfigPropertiesService(final ConfigPropertiesService configPropertiesService) {
        this.configPropertiesService = configPropertiesService;
    }

    /**
     * Sets the reserve folder structure.
     * 
     * @param reserveFolderStructure
     *            the new reserve folder structure
     */
    public void setReserveFolderStructure(final boolean reserveFolderStructure) {
        this.reserveFolderStructure = reserveFolderStructure;
    }

    @Autowired
    @Required
    public void setActivityLogger(IActivityLogger acLogger) {
        this.acLogger = acLogger;
    }

}
