/*
 * Builds one publisher route per export job. A timer fires once, the route tags the exchange with
 * route type, partner, task and ETV headers, checks memory and hands it to ExportRoute's direct
 * endpoint, which runs on the same exchange. The result is compressed, written to the task's
 * endpoint between the job's step start and end markers, and the local file is deleted. buildRoute
 * reads job, metadataManager and the processors, so their setters must run before configure.
 */
package com.ericsson.cms.epgmgmt.camel.routebuilder;

import com.ericsson.cms.epgmgmt.camel.handler.CamelLogHandler;
import com.ericsson.cms.epgmgmt.camel.processor.CompressProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.FileDeleter;
import com.ericsson.cms.epgmgmt.camel.processor.MemoryCheckProcessor;
import com.ericsson.cms.epgmgmt.camel.route.ExportRoute;
import com.ericsson.cms.epgmgmt.camel.routepolicy.CustomPollingConsumerPollStrategy;
import com.ericsson.cms.epgmgmt.camel.routepolicy.ExportJobRoutePolicy;
import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.RouteTypeEnum;
import com.ericsson.cms.epgmgmt.service.IEPGMetadataManager;
import com.ericsson.cms.epgmgmt.service.IJob;
import com.ericsson.cms.epgmgmt.util.RouteBuilderUtils;

import java.net.URISyntaxException;

import org.apache.camel.component.file.GenericFileOperationFailedException;
import org.apache.camel.spi.PollingConsumerPollStrategy;
import org.apache.commons.lang.StringUtils;

public class ExportJobRouteBuilder extends BaseRouteBuilder {

    /**
     * Fires once right after start: no delay, period 0 and repeatCount 1; daemon=false keeps the
     * timer thread non-daemon.
     */
    private static final String TIMER_URI = "timer:TIMER_FOR_PUBLISHER?daemon=false&period=0&delay=0&repeatCount=1";

    private IJob job;
    private ExportJobRoutePolicy routePolicy;
    private CamelLogHandler camelLogHandler;
    private PollingConsumerPollStrategy pollStrategy;
    private String storeFileStepName;
    /**
     * Configured FTP and SFTP options; a blank value leaves only the binary flag, and an invalid
     * one is replaced by the receiver defaults.
     */
    private String camelFtpOptions;
    private String camelSftpOptions;
    private IEPGMetadataManager metadataManager;
    private MemoryCheckProcessor memoryCheckProcessor;

    @Override
    public void configure() throws URISyntaxException {
        // A file transfer failure is logged and marked handled with no redelivery, so it is not
        // passed on as an exception.
        onException(GenericFileOperationFailedException.class)
                .handled(true)
                .maximumRedeliveries(0)
                .bean(camelLogHandler);

        buildRoute();
    }

    private void buildRoute() throws URISyntaxException {
        Task task = job.getTask();
        // A task without an EPG format is treated as ETV
        EpgFormat format = metadataManager.getEpgFormat(task);
        boolean isETV = format == null ? true : format.isETV();

        String routeId = RouteBuilderUtils.getRouteId(task);
        from(TIMER_URI).routePolicy(routePolicy).routeId(routeId)
                .setHeader("ROUTE_TYPE", simple(RouteTypeEnum.PUBLISHER.toString(), RouteTypeEnum.class))
                .setHeader("PARTNER_ID", simple(Long.toString(task.getPartner().getId()), Long.class))
                .setHeader("TASK_ID", simple(Long.toString(task.getId()), Long.class))
                .setHeader(IS_ETV, simple(Boolean.toString(isETV), Boolean.class))
                .bean(camelLogHandler, "logInfo(*, 'Starting EPG receive')")
                .process(memoryCheckProcessor)
                .to(ExportRoute.FROM_DATABASE_DIRECT_ENDPOINT_URI)
                .bean(job, "stepStart('" + storeFileStepName + "')")
                .process(new CompressProcessor())
                .to(createEndpoint(job))
                .process(new FileDeleter())
                .bean(job, "stepEnd('" + storeFileStepName + "')")
                .bean(camelLogHandler, "logInfo(*, 'Finished EPG receive')");
    }

    /**
     * Builds the query string. For example ftp, file name epg.xml.gz, configured options
     * &disconnect=true that pass verification and no password give
     * fileName=epg.xml.gz&disconnect=true&binary=true. File endpoints get only the file name and
     * done-file name.
     */
    protected String getOptionsForEndpoint(Endpoint endPoint) {
        StringBuffer uriOptions = new StringBuffer();

        if (StringUtils.isNotBlank(endPoint.getFileName())) {
            uriOptions.append("&fileName=").append(endPoint.getFileName());
        }

        /*Add special file name about out file*/
        if (StringUtils.isNotBlank(endPoint.getDoneFile())) {
            uriOptions.append("&doneFileName=").append(endPoint.getDoneFile());
        }

        EndpointSchemeEnum endpointType = endPoint.getEndpointType();
        // Options are picked by scheme, get the binary flag, and are then checked option by option
        // before use.
        if (endpointType == EndpointSchemeEnum.ftp || endpointType == EndpointSchemeEnum.sftp) {

            String ftpOptions = changeTransferMode(endPoint, 
                    endpointType == EndpointSchemeEnum.ftp ? camelFtpOptions : camelSftpOptions);
            
            String errMsg = CamelFtpOptionsVerifier.verify(endpointType, ftpOptions);
            // An invalid configured option set is replaced whole by the receiver defaults, which
            // lack the password; the binary flag is added to them again.
            if (errMsg != null) {
                String defaultFtpOptions = endpointType == EndpointSchemeEnum.ftp
                        ? CamelFtpOptionsVerifier.RECEIVER_FTP_OPTS
                        : CamelFtpOptionsVerifier.RECEIVER_SFTP_OPTS;
                log.warn(String.format("%s. Use default option: %s ", errMsg, defaultFtpOptions));
                ftpOptions = changeTransferMode(endPoint, defaultFtpOptions);
            }
            uriOptions.append(ftpOptions);

            // Camel's RAW() wrapper keeps a password containing & or + from being split or decoded
            // as URI syntax.
            if (StringUtils.isNotBlank(endPoint.getPassword())) {
                String password = endPoint.getPassword();
                uriOptions.append("&password=").append(
                        StringUtils.containsAny(password, "&+") ? "RAW(" + password + ")" : password);
            }
        }

        /* Remove leading '&' */
        if (uriOptions.length() > 0) {
            uriOptions.deleteCharAt(0);
        }

        return uriOptions.toString();
    }
    
    /**
     * Sets binary=true only for names ending in .gz or .zip, ignoring case; a null or any other
     * name gives binary=false. Blank options return the flag alone, without a leading '&'; for
     * example EPG.ZIP with &disconnect=true gives &disconnect=true&binary=true.
     */
    private String changeTransferMode(Endpoint endPoint, String ftpOptions) {
        String fileName = StringUtils.defaultString(endPoint.getFileName()).toLowerCase();
        boolean binary = fileName.endsWith(".gz") || fileName.endsWith(".zip");
        if(StringUtils.isBlank(ftpOptions)) {
            return "binary=" + String.valueOf(binary);
        }
        return ftpOptions += "&binary=" + String.valueOf(binary);
    }

    public void setExportJobRoutePolicy(ExportJobRoutePolicy routePolicy) {
        this.routePolicy = routePolicy;
    }

    public void setCamelLogHandler(CamelLogHandler camelLogHandler) {
        this.camelLogHandler = camelLogHandler;
    }

    public void setJob(IJob job) {
        this.job = job;
    }

    public void setPollStrategy(CustomPollingConsumerPollStrategy pollStrategy) {
        this.pollStrategy = pollStrategy;
    }

    /**
     * Used by createEndpoint to give scheduled-poll endpoints the injected strategy; null if
     * setPollStrategy was not called.
     */
    protected PollingConsumerPollStrategy getPollStrategy() {
        return pollStrategy;
    }

    public void setStoreFileStepName(String storeFileStepName) {
        this.storeFileStepName = storeFileStepName;
    }

    public void setCamelFtpOptions(String camelFtpOptions) {
        this.camelFtpOptions = camelFtpOptions;
    }

    public void setCamelSftpOptions(String camelSftpOptions) {
        this.camelSftpOptions = camelSftpOptions;
    }

    public void setMetadataManager(IEPGMetadataManager metadataManager) {
        this.metadataManager = metadataManager;
    }

    public void setMemoryCheckProcessor(MemoryCheckProcessor memoryCheckProcessor) {
        this.memoryCheckProcessor = memoryCheckProcessor;
    }

}
