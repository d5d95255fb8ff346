/*
 * Delivers exported files through Camel to the URI that EndPointURIBuilder builds for the
 * endpoint. Each transfer builds its own Camel context with extended ftp and sftp components and
 * derives a target name per file. For each file it sets that name on the endpoint, compresses when
 * the configured name asks for it, builds the URI and sends with retries. The first failing file
 * stops the loop, and the context is stopped and the endpoint's file name restored in every case.
 * Retry waits block the calling thread and are reported to the activity log.
 */
package com.ericsson.cms.epgmgmt.export.distribution;

import com.ericsson.cms.epgmgmt.camel.FtpComponentExt;
import com.ericsson.cms.epgmgmt.camel.SFtpComponentExt;
import com.ericsson.cms.epgmgmt.endpoint.TransferStatus;
import com.ericsson.cms.epgmgmt.endpoint.TransferStatusBuilder;
import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.service.IAlarmActivityLogManager;
import com.ericsson.cms.epgmgmt.util.CompressorUtil;

import java.io.File;
import java.io.IOException;

import org.apache.camel.ProducerTemplate;
import org.apache.camel.impl.DefaultCamelContext;
import org.apache.camel.util.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Deliverer for FTP and SFTP protocol deliverey
 */
public class FTPDeliverer implements Deliverer {

    private static final Logger logger = LoggerFactory.getLogger(FTPDeliverer.class);
    private int connectionTimeout;
    /**
     * Milliseconds per unit of the endpoint's retry interval; the default of 60000 makes the
     * interval count in minutes.
     */
    private long redelayTimeUnit = 60 * 1000L;
    private EndPointURIBuilder endPointURIBuilder;

    /**
     * Activity log for retry messages; when it is null they go only to the SLF4J logger.
     */
    @Autowired
    protected IAlarmActivityLogManager acLogger;

    /**
     * The method to deliver the exported files to the defined endpoint
     */
    @Override
    public TransferStatus transfer(Endpoint endpoint, File... files) {

        ProducerTemplate producerTemplate = createTemplate();
        String orignalFileName = endpoint.getFileName();
        // One target name per file, e.g. "epg.xml" with two files gives epg-01.xml and epg-02.xml;
        // a single file keeps the configured name.
        String[] fileNames = new EndpointFileBuilder().createMultiPartFileNames(endpoint.getFileName(), files.length);
        TransferStatus status = null;
        try {
        // Bounded by files.length as well, because a ";"-list can hold more names than there are
        // files; with no files nothing is sent and null is returned.
        for (int i = 0; i < fileNames.length && i < files.length; i++) {
            // EndPointURIBuilder reads the file name from the endpoint, so the part name is set on
            // it before the URI is built and restored in the finally block.
            endpoint.setFileName(fileNames[i]);

            String endpointURI = null;
            File sourceFile = files[i];
            // Reset per file so that a failed compression marks only this file.
            status = null;
            try {
                // The decision uses the original configured name, so every part is compressed when
                // that name is a compressed format.
                if (CompressorUtil.isCompresssFormat(orignalFileName)) {
                    sourceFile = CompressorUtil.compressFile(sourceFile, orignalFileName, false);
                }
                endpointURI = endPointURIBuilder.getEndpointURI(endpoint);
                // the password option is masked in the log
                logger.debug("export file to:" + endpointURI.replaceAll("password=(RAW\\(.*?\\)|[^&]*)", "password=******"));
            } catch (IOException e) {
                // Only a compression IOException becomes a failed status; exceptions from building
                // the URI are unchecked and propagate after the finally block runs.
                logger.debug("failed to compress file", e);
                status = new TransferStatus(false).setMsg("Faile to compress the file" + e.getMessage());
            }

            if (status == null) {
                status = execute(producerTemplate, endpoint, endpointURI, fileNames[i], sourceFile);
            }
            // The first failed file ends the delivery and its status is returned; later files are
            // not sent.
            if (status.isFailed()) {
                break;
            }
        }
        } finally {
            closeTemplate(producerTemplate);
            endpoint.setFileName(orignalFileName);
        }
        return status;
    }

    /**
     * Replaces the camel default FTP and SFTP components with the extended ones
     */
    private ProducerTemplate createTemplate() {
        DefaultCamelContext context = new DefaultCamelContext();

        FtpComponentExt ftp = new FtpComponentExt();
        SFtpComponentExt sftp = new SFtpComponentExt();

        // Each transfer creates a new context, so the replacement components live only for this
        // transfer.
        context.removeComponent("ftp");
        context.addComponent("ftp", ftp);
        context.removeComponent("sftp");
        context.addComponent("sftp", sftp);

        // A timeout of zero or less leaves the components' own defaults.
        if (connectionTimeout > 0) {
            ftp.setConnectionTimeout(connectionTimeout);
            sftp.setConnectionTimeout(connectionTimeout);
        }

        ProducerTemplate producerTemplate = context.createProducerTemplate();
        return producerTemplate;
    }

    private void closeTemplate(ProducerTemplate producerTemplate) {
        try {
            // Errors while stopping are logged and swallowed so they don't replace the transfer's
            // result or exception.
            producerTemplate.stop();
            producerTemplate.getCamelContext().stop();
        } catch (Exception e) {
            logger.error("Error happended when to stop camel produccer template. ", e);
        }

    }

    private TransferStatus execute(ProducerTemplate producerTemplate, Endpoint endpoint, String endpointURI,
            String fileName, File file) {
        TransferStatus status = null;

        // Camel's StopWatch starts when constructed, so the time cost covers every attempt and the
        // waits between them.
        StopWatch stopWatch = new StopWatch();
        // Example: retry required with a safe retry count of 2 gives up to three deliveries and
        // two waits; without retry there is one delivery.
        int maxRuns = endpoint.isRetryRequired() ? (endpoint.getSafeRetryCount() + 1) : 1;
        for (int retry = 0; retry < maxRuns; retry++) {

            status = deliver(producerTemplate, fileName, file, endpointURI);
            // The stored count is the zero-based index of the last attempt, so a first-try success
            // records 0.
            status.setRetryCount(retry);

            if (status.isFailedToAuth()) { // do not retry to connect when auth failed
                break;
            }
            // No wait follows the last attempt.
            if (status.isOk() || !endpoint.isRetryRequired() || (retry + 1 == maxRuns)) {
                break;
            }

            sleepWorkThread((retry + 1), endpoint, fileName);
            // sleepWorkThread restores the interrupt flag when its wait is interrupted, and this
            // check ends the retries with the last failed status.
            if (Thread.currentThread().isInterrupted()) {
                break;
            }
        }
        // cost time for deliver file
        if (status != null) {
            status.setTimeCost(stopWatch.stop());
        }

        return status;
    }

    private void sleepWorkThread(int run, Endpoint endpoint, String fileName) {
        try {
            // Example: a retry interval of 5 with the default unit waits 300000 ms; the message
            // gives the interval in minutes, as with the default unit.
            long redelayTime = getRedelayTime(endpoint);
            String msg = "Failed to deliver the file[" + fileName + "] to " + endpoint.getQuickURI()
                    + ", wait " + endpoint.getSafeRetryInterval()
                    + " minutes  to retry the delivery again. ";
            logKeyInfo(endpoint.getPartnerId(), PluginLogSeverity.ERROR, msg);
            Thread.sleep(redelayTime);

            msg = "Start to re-deliver the file[" + fileName + "] to " + endpoint.getQuickURI() + ". It's The " + run + " Time(s) for maximum  " + endpoint.getSafeRetryCount() + " Times";
            logKeyInfo(endpoint.getPartnerId(), PluginLogSeverity.INFORMATION, msg);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * @param level
     * @param msg
     */
    private void logKeyInfo(long parnterId, PluginLogSeverity level, String msg) {
        logger.info(msg);
        if (acLogger != null) {
            acLogger.log(level, PluginLogComponent.PUBLISH, msg,
                         parnterId, PartnerTypeEnum.Receiver.toString());
        }
    }

    private TransferStatus deliver(ProducerTemplate producerTemplate, String fileName, File file, String endpointURI) {
        try {
            // The CamelFileName header sets the target name, so the part name is used rather than
            // the local file's name.
            producerTemplate.sendBodyAndHeader(endpointURI, file, "CamelFileName", fileName);
            return new TransferStatus(true);
        } catch (Exception e) {
            logger.debug("Fail to deliver file:", e);
            // Every exception becomes a status here, so execute decides on retries from the status
            // rather than from an exception.
            return TransferStatusBuilder.createConnectionError(e);
        }
    }

    private long getRedelayTime(Endpoint endpoint) {
        return endpoint.getSafeRetryInterval() * redelayTimeUnit;
    }

    /**
     * @param connectionTimeout
     *            the connectionTimeout to set
     */
    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    /**
     * Sets the milliseconds per retry-interval unit; a smaller value shortens the waits between
     * attempts.
     */
    public void setRedelayTimeUnit(long redelayTimeUnit) {
        this.redelayTimeUnit = redelayTimeUnit;
    }

    /**
     * @param endPointURIBuilder
     *            the endPointURIBuilder to set
     */
    @Autowired
    public void setEndPointURIBuilder(EndPointURIBuilder endPointURIBuilder) {
        this.endPointURIBuilder = endPointURIBuilder;
    }
}
