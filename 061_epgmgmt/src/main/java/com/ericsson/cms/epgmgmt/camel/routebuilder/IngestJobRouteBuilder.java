/*
 * Builds the Camel route for one ingest job: files polled from the job's endpoint are copied into
 * a per-task work folder, merged into one exchange per poll batch and, when the Lack_File header
 * is false, passed through a memory check to direct:ftpToDatabase. configure reads the task from
 * the injected job, so the job, route policy, poll strategy and processors must be set before it
 * runs. getOptionsForEndpoint turns the endpoint's file name, done file, scheme and password into
 * the URI option string, mixing in the injected FTP or SFTP option strings.
 */
package com.ericsson.cms.epgmgmt.camel.routebuilder;

import com.ericsson.cms.epgmgmt.camel.processor.FileNameMatcherProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.FolderDeleter;
import com.ericsson.cms.epgmgmt.camel.processor.IngestTaskHeaderProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.MemoryCheckProcessor;
import com.ericsson.cms.epgmgmt.camel.routepolicy.IngestJobPollStrategy;
import com.ericsson.cms.epgmgmt.camel.routepolicy.IngestJobRoutePolicy;
import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemeEnum;
import com.ericsson.cms.epgmgmt.job.JobAggregateStrategy;
import com.ericsson.cms.epgmgmt.service.IJob;
import com.ericsson.cms.epgmgmt.util.ConfigProperties;
import com.ericsson.cms.epgmgmt.util.RegexUtil;
import com.ericsson.cms.epgmgmt.util.RouteBuilderUtils;

import java.net.URISyntaxException;

import org.apache.camel.spi.PollingConsumerPollStrategy;
import org.apache.commons.lang.StringUtils;

public class IngestJobRouteBuilder extends BaseRouteBuilder {

    /**
     * Option strings appended as-is after the file options, so they need a leading '&' to join the
     * query; verification may replace them with a fixed default.
     */
    private String camelFtpOptions;
    private String camelSftpOptions;
    private IngestJobRoutePolicy routePolicy;
    private IngestJobPollStrategy pollStrategy;
    private FileNameMatcherProcessor fileNameMatcherProcessor;
    private MemoryCheckProcessor memoryCheckProcessor;

    /**
     * Source of the task; configure dereferences it at once, so it must be set first.
     */
    private IJob job;

    @Override
    public void configure() throws URISyntaxException {

        Task task = job.getTask();

        // The route first copies every polled file into this folder, then aggregates all exchanges
        // of one poll batch (constant(true) puts them in one group, completed when the batch
        // consumer ends), runs a FolderDeleter for this same folder, and forwards only when header
        // Lack_File equals false; any other value ends the route.
        String tmpFolderName = ConfigProperties.getWorkFolderForIngestTask(task);

        // @formatter:off

        from(createEndpoint(job))
                .routePolicy(routePolicy)
                .routeId(RouteBuilderUtils.getRouteId(task))
                .to("file://" + tmpFolderName)
                .aggregate(constant(true), new JobAggregateStrategy())
                .completionFromBatchConsumer()
                .process(new FolderDeleter(tmpFolderName))

                .process(new IngestTaskHeaderProcessor(task))
                .process(fileNameMatcherProcessor)
                .choice()
                .when(header("Lack_File").isEqualTo(false))
                .process(memoryCheckProcessor)
                .to("direct:ftpToDatabase");

        // @formatter:on
    }

    /**
     * Example: an ftp endpoint with file name a.xml, no done file and FTP options that pass
     * verification gives consumer.delay=999999&initialDelay=0&recursive=true&fileName=a.xml, then
     * the FTP options, then &localWorkDirectory= plus the provider temp folder.
     */
    @Override
    protected String getOptionsForEndpoint(Endpoint endPoint) {

        StringBuilder uriOptions = new StringBuilder();
        // Polls once immediately, then waits 999999 ms before another poll.
        uriOptions.append("consumer.delay=999999").append("&initialDelay=0");

        // Without a file name, no name filter, recursion or done file is added.
        if (StringUtils.isNotBlank(endPoint.getFileName())) {
            uriOptions.append("&recursive=true");

            // A '*' marks a wildcard pattern, converted to a Java regex for include; otherwise
            // only the exact name matches.
            if (endPoint.getFileName().contains("*")) {
                uriOptions.append("&include=").append(RegexUtil.toJavaStyleRegex(endPoint.getFileName()));
            } else {
                uriOptions.append("&fileName=").append(endPoint.getFileName());
            }

            // A done file is honoured only together with a file name.
            if (!StringUtils.isBlank(endPoint.getDoneFile())) {
                uriOptions.append("&doneFileName=").append(endPoint.getDoneFile());
            }
        }
        // Starts with the SFTP options; the ftp case swaps in the FTP options and then falls
        // through into the shared sftp handling. The endpoint type must be non-null, as switching
        // on a null enum throws NullPointerException.
        String ftpOptions = camelSftpOptions;
        EndpointSchemeEnum enpointScheme = endPoint.getEndpointType();
        switch (enpointScheme) {
        case ftp:
            ftpOptions = camelFtpOptions;
        case sftp:
            // do ftp verification
            String errMsg = CamelFtpOptionsVerifier.verify(enpointScheme, ftpOptions);
            // When the verifier returns a message, the configured options are dropped and the
            // fixed default set is logged and used.
            if (errMsg != null) {
                String defaultFtpOptions = (enpointScheme == EndpointSchemeEnum.ftp) ? "&throwExceptionOnConnectFailed=true&maximumReconnectAttempts=0&disconnect=true&noop=false&binary=true&delete=false&separator=UNIX"
                        : "&throwExceptionOnConnectFailed=true&maximumReconnectAttempts=0&disconnect=true&noop=false&binary=true&delete=false&separator=UNIX";
                log.warn(String.format("%s. Use default option: %s ", errMsg, defaultFtpOptions));
                ftpOptions = defaultFtpOptions;
            }

            uriOptions.append(ftpOptions);

            if (StringUtils.isNotBlank(endPoint.getPassword())) {
                String password = endPoint.getPassword();
                // RAW(...) keeps '&' and '+' in the password from being read as an option
                // separator or an encoded space in the URI.
                uriOptions.append("&password=").append(
                        StringUtils.containsAny(password, "&+") ? "RAW(" + password + ")" : password);
            }

            // Remote files are downloaded into this local directory before the route handles them.
            String tempFolder = ConfigProperties.getFtpTempFolderForProvider();
            uriOptions.append("&localWorkDirectory=").append(tempFolder);
            break;
        // Any other scheme: consumed files are deleted from the source.
        default:
            uriOptions.append("&delete=true");
            break;
        }

        return uriOptions.toString();
    }

    public void setTaskRoutePolicy(IngestJobRoutePolicy routePolicy) {
        this.routePolicy = routePolicy;
    }

    public IngestJobRoutePolicy getTaskRoutePolicy() {
        return routePolicy;
    }

    public void setJob(IJob job) {
        this.job = job;
    }

    public void setPollStrategy(IngestJobPollStrategy pollStrategy) {
        this.pollStrategy = pollStrategy;
    }

    /**
     * Hands the base builder the injected ingest poll strategy, null until setPollStrategy is
     * called.
     */
    @Override
    protected PollingConsumerPollStrategy getPollStrategy() {
        return pollStrategy;
    }

    public void setCamelFtpOptions(String camelFtpOptions) {
        this.camelFtpOptions = camelFtpOptions;
    }

    public void setCamelSftpOptions(String camelSftpOptions) {
        this.camelSftpOptions = camelSftpOptions;
    }

    /**
     * @param fileNameMatcherProcessor
     *            the fileNameMatcherProcessor to set
     */
    public void setFileNameMatcherProcessor(FileNameMatcherProcessor fileNameMatcherProcessor) {
        this.fileNameMatcherProcessor = fileNameMatcherProcessor;
    }

    /**
     * @param memoryCheckProcessor
     *            the memoryCheckProcessor to set
     */
    public void setMemoryCheckProcessor(MemoryCheckProcessor memoryCheckProcessor) {
        this.memoryCheckProcessor = memoryCheckProcessor;
    }

}
