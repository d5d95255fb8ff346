/*
 * Delivers exported files to an FTP, SFTP or FTPS endpoint through Apache Camel, building a fresh
 * Camel context with custom components for each transfer and stopping it afterwards. Each file
 * gets its own part name from EndpointFileBuilder. It is compressed when the endpoint's original
 * file name has a compressed format. It is then sent in a retry loop that waits between attempts
 * and logs progress to the activity log. The endpoint's fileName is overwritten for each part
 * while sending and put back once the loop ends.
 */
package com.ericsson.cms.epgmgmt.export.distribution;

import com.ericsson.cms.epgmgmt.camel.FtpComponentExt;
import com.ericsson.cms.epgmgmt.camel.FtpsComponentExt;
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
import java.util.Objects;

import org.apache.camel.ProducerTemplate;
import org.apache.camel.impl.DefaultCamelContext;
import org.apache.camel.util.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class FTPDeliverer implements Deliverer {

    private static final Logger logger = LoggerFactory.getLogger(FTPDeliverer.class);

    private int connectionTimeout;

    /**
     * Milliseconds per unit of the endpoint's retry interval; the default of 60,000 treats the
     * interval as minutes, matching the wait message.
     */
    private long redelayTimeUnit = 60 * 1000L;

    private EndPointURIBuilder endPointURIBuilder;

    @Autowired
    protected IAlarmActivityLogManager acLogger;

    @Override
    public TransferStatus transfer(Endpoint endpoint, File... files) {
        // The template and its context live only for this call and are stopped by closeTemplate
        // after the loop.
        ProducerTemplate producerTemplate = createTemplate();
        String orignalFileName = endpoint.getFileName();
        String[] fileNames = new EndpointFileBuilder().createMultiPartFileNames(endpoint.getFileName(), files.length);
        TransferStatus status = null;
        // Parts are sent in order and the loop stops at the first null or failed status, so later
        // parts are skipped and the returned status belongs to the last part tried.
        for (int i = 0; i < fileNames.length; i++) {
            endpoint.setFileName(fileNames[i]);
            String endpointURI = null;
            File sourceFile = files[i];
            // Reset for each part so a status left from the previous part cannot block the send
            // below.
            status = null;
            try {
                // The compression check uses the original name, not the part name derived from it.
                if (CompressorUtil.isCompresssFormat(orignalFileName)) {
                    sourceFile = CompressorUtil.compressFile(sourceFile, orignalFileName, false);
                }
                endpointURI = endPointURIBuilder.getEndpointURI(endpoint);
                logger.debug("export file to:" + endpointURI);
            } catch (IOException e) {
                logger.debug("failed to compress file", e);
                // An IOException from compression or URI building becomes a failed status, and the
                // send is skipped for this part.
                status = new TransferStatus(false).setMsg("Faile to compress the file" + e.getMessage());
            }
            if (Objects.isNull(status)) {
                status = execute(producerTemplate, endpoint, endpointURI, fileNames[i], sourceFile);
            }

            if (Objects.isNull(status) || status.isFailed()) {
                break;
            }
        }
        closeTemplate(producerTemplate);
        // Restores the name the endpoint had on entry, since the loop rewrote it for each part.
        endpoint.setFileName(orignalFileName);
        return status;
    }

    private ProducerTemplate createTemplate() {
        DefaultCamelContext context = new DefaultCamelContext();

        FtpComponentExt ftp = new FtpComponentExt();
        SFtpComponentExt sftp = new SFtpComponentExt();
        FtpsComponentExt ftps = new FtpsComponentExt();

        // Replacing the default ftp, sftp and ftps components makes URIs with those schemes
        // resolve to the extended components.
        context.removeComponent("ftp");
        context.addComponent("ftp", ftp);

        context.removeComponent("sftp");
        context.addComponent("sftp", sftp);

        context.removeComponent("ftps");
        context.addComponent("ftps", ftps);

        // A timeout of zero or below leaves the components' own default; a positive value is set
        // only on the ftp and sftp components.
        if (connectionTimeout > 0) {
            ftp.setConnectionTimeout(connectionTimeout);
            sftp.setConnectionTimeout(connectionTimeout);
        }

        ProducerTemplate producerTemplate = context.createProducerTemplate();
        return producerTemplate;
    }

    private void closeTemplate(ProducerTemplate producerTemplate) {
        try {
            // Stop failures are only logged, so they never replace the transfer result.
            producerTemplate.stop();
            producerTemplate.getCamelContext().stop();
        } catch (Exception e) {
            logger.error("Error happended when to stop camel produccer template. ", e);
        }
    }

    private TransferStatus execute(ProducerTemplate producerTemplate, Endpoint endpoint, String endpointURI, String fileName,
            File file) {
        TransferStatus status = null;
        // The stopwatch starts here, so the recorded time cost covers every attempt and every wait
        // between them.
        StopWatch stopWatch = new StopWatch();

        // Total attempts: with retry enabled and a safe retry count of 3 this is 4; without retry
        // it is 1.
        int maxRuns = endpoint.isRetryRequired() ? endpoint.getSafeRetryCount() + 1 : 1;
        int retry = 0;

        while (retry < maxRuns) {
            status = deliver(producerTemplate, fileName, file, endpointURI);
            status.setRetryCount(retry);
            retry++;
            // The loop ends on success, an authentication failure, disabled retry or the last
            // allowed attempt. The retry count stored on the status is the zero-based attempt
            // index.
            if (status.isFailedToAuth() || status.isOk() || !endpoint.isRetryRequired() || retry == maxRuns) {
                break;
            }

            // An interrupted sleep sets the flag again, which ends the loop with the last failed
            // status.
            sleepWorkThread(retry, endpoint, fileName);
            if (Thread.currentThread().isInterrupted()) {
                break;
            }
        }
        if (Objects.nonNull(status)) {
            status.setTimeCost(stopWatch.stop());
        }

        return status;
    }

    private void sleepWorkThread(int run, Endpoint endpoint, String fileName) {
        try {
            long redelayTime = getRedelayTime(endpoint);
            // Logs before sleeping and again after waking; an interrupt skips the second message.
            String msg = "Failed to deliver the file[" + fileName + "] to " + endpoint.getQuickURI() + ", wait " + endpoint.getSafeRetryInterval() + " minutes  to retry the delivery again. ";
            logKeyInfo(endpoint.getPartnerId(), PluginLogSeverity.ERROR, msg);

            // With the default unit, an interval of 5 sleeps 300,000 ms.
            Thread.sleep(redelayTime);
            // run is the number of attempts already made, so after the first failure the message
            // reports the 1st re-delivery.
            msg = "Start to re-deliver the file[" + fileName + "] to " + endpoint.getQuickURI() + ". It's The " + run
                    + " Time(s) for maximum  " + endpoint.getSafeRetryCount() + " Times";
            logKeyInfo(endpoint.getPartnerId(), PluginLogSeverity.INFORMATION, msg);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    private void logKeyInfo(long parnterId, PluginLogSeverity level, String msg) {
        logger.info(msg);
        // The activity log is optional; without it messages go only to the class logger.
        if (Objects.nonNull(acLogger)) {
            acLogger.log(level, PluginLogComponent.PUBLISH, msg, parnterId, PartnerTypeEnum.Receiver.toString());
        }
    }

    private TransferStatus deliver(ProducerTemplate producerTemplate, String fileName, File file, String endpointURI) {
        try {
            // The CamelFileName header sets the remote file name to the part name.
            producerTemplate.sendBodyAndHeader(endpointURI, file, "CamelFileName", fileName);
            return new TransferStatus(true);
        } catch (Exception ex) {
            logger.debug("Fail to deliver file:", ex);
            // Every exception becomes a connection-error status, so execute never sees a thrown
            // error.
            return TransferStatusBuilder.createConnectionError(ex);
        }
    }

    private long getRedelayTime(Endpoint endpoint) {
        return endpoint.getSafeRetryInterval() * redelayTimeUnit;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setRedelayTimeUnit(long redelayTimeUnit) {
        this.redelayTimeUnit = redelayTimeUnit;
    }

    @Autowired
    public void setEndPointURIBuilder(EndPointURIBuilder endPointURIBuilder) {
        this.endPointURIBuilder = endPointURIBuilder;
    }

}
