/*
 * Creates one Camel RouteBuilder per job, choosing an ingest or export builder from the task type.
 * Each call builds a fresh route policy, poll strategy and builder and wires them with the
 * collaborators and option strings held here. The log manager, job executor, error map and
 * memory-check processor handed out are the same instances for every builder produced. Setters
 * must have run before createTaskJobRoute, because the values are read only when a builder is
 * created.
 */
package com.ericsson.cms.epgmgmt.camel.routebuilder;

import com.ericsson.cms.epgmgmt.camel.handler.CamelLogHandler;
import com.ericsson.cms.epgmgmt.camel.processor.FileNameMatcherProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.MemoryCheckProcessor;
import com.ericsson.cms.epgmgmt.camel.routepolicy.CustomPollingConsumerPollStrategy;
import com.ericsson.cms.epgmgmt.camel.routepolicy.ExportJobRoutePolicy;
import com.ericsson.cms.epgmgmt.camel.routepolicy.IngestJobPollStrategy;
import com.ericsson.cms.epgmgmt.camel.routepolicy.IngestJobRoutePolicy;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.service.IAlarmActivityLogManager;
import com.ericsson.cms.epgmgmt.service.IEPGMetadataManager;
import com.ericsson.cms.epgmgmt.service.IJob;
import com.ericsson.cms.epgmgmt.service.ITaskJobExecutor;

import java.util.Map;

import org.apache.camel.builder.RouteBuilder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;

/**
 * route factory
 * 
 */
public class RouteFactory {

    /**
     * Option strings for ingest FTP and SFTP endpoints, passed to IngestJobRouteBuilder, which
     * appends them to the endpoint URI.
     */
    private String ingestFtpOptions;

    private String ingestSftpOptions;

    /**
     * Option strings for export FTP and SFTP endpoints, passed to ExportJobRouteBuilder.
     */
    private String exportFtpOptions;

    private String exportSftpOptions;

    /**
     * Given to the ingest route policy and ingest poll strategy only.
     */
    private String retrieveFileStepName;

    /**
     * Given to export route builders only.
     */
    private String storeFileStepName;

    /**
     * Handed to every ingest and export route policy created.
     */
    private Map<String, String> errorMap;

    /**
     * Wired with spring
     */
    private IAlarmActivityLogManager alarmActivityLogManager;

    /**
     * Wired with spring
     */
    private ITaskJobExecutor jobExecutor;

    /**
     * Wired with spring
     */
    @Autowired
    private IEPGMetadataManager metadataManager;

    /**
     * Handed to export route builders only.
     */
    private CamelLogHandler camelLogHandler;
    
    /**
     * Wired with spring
     */
    private MemoryCheckProcessor memoryCheckProcessor;

    /**
     * Creates the route builder for the job: ingest tasks get an ingest route builder, all other task types an export
     * route builder.
     * 
     * @param job
     *            input
     * @return route builder
     */
    public RouteBuilder createTaskJobRoute(IJob job) {
        // The job's task and its type must be non-null; a null type throws NullPointerException in
        // the switch.
        switch (job.getTask().getType()) {
        case INGEST:
            return createIngestRouteBuilder(job);
        default:
            return createExportRouteBuilder(job);
        }
    }

    /**
     * create the ingest route builder
     * 
     * @param job
     *            input
     * @return route builder
     */
    private IngestJobRouteBuilder createIngestRouteBuilder(IJob job) {

        // Policy and poll strategy receive the job cast to Job, so an IJob that is not a Job fails
        // here with ClassCastException.
        IngestJobRoutePolicy routePolicy = new IngestJobRoutePolicy();
        routePolicy.setApplicationLogger(alarmActivityLogManager);
        routePolicy.setRetreiveFileStepName(retrieveFileStepName);
        routePolicy.setJobExecutor(jobExecutor);
        routePolicy.setJob((Job) job);
        routePolicy.setErrorMap(errorMap);

        // Unlike the route policy, the poll strategy takes the job through its constructor and
        // gets no error map.
        IngestJobPollStrategy pollStrategy = new IngestJobPollStrategy((Job) job);
        pollStrategy.setActivityLogManager(alarmActivityLogManager);
        pollStrategy.setRetreiveFileStepName(retrieveFileStepName);
        pollStrategy.setJobExecutor(jobExecutor);

        // The builder receives the IJob uncast; its configure reads the task from it later.
        IngestJobRouteBuilder builder = new IngestJobRouteBuilder();
        builder.setJob(job);
        builder.setPollStrategy(pollStrategy);
        builder.setTaskRoutePolicy(routePolicy);

        // A new matcher for each ingest builder, so every ingest route has its own instance,
        // whereas the memory-check processor is the single injected one.
        FileNameMatcherProcessor fileNameMatcherProcessor = new FileNameMatcherProcessor();
        builder.setFileNameMatcherProcessor(fileNameMatcherProcessor);
        // Ingest option strings go in here; the export ones are used only in
        // createExportRouteBuilder.
        builder.setCamelFtpOptions(ingestFtpOptions);
        builder.setCamelSftpOptions(ingestSftpOptions);
        builder.setMemoryCheckProcessor(memoryCheckProcessor);
        return builder;
    }

    /**
     * create the export route builder
     * 
     * @param job
     *            input
     * @return route builder
     */

    private BaseRouteBuilder createExportRouteBuilder(IJob job) {

        // Export policy gets no retrieve step name; export builders get the store step name, log
        // handler and metadata manager instead.
        ExportJobRoutePolicy routePolicy = new ExportJobRoutePolicy();
        routePolicy.setJob((Job) job);
        routePolicy.setApplicationLogger(alarmActivityLogManager);
        routePolicy.setJobExecutor(jobExecutor);
        routePolicy.setErrorMap(errorMap);

        // Export uses CustomPollingConsumerPollStrategy rather than IngestJobPollStrategy, again
        // built around the cast job.
        CustomPollingConsumerPollStrategy pollStrategy = new CustomPollingConsumerPollStrategy((Job) job);
        pollStrategy.setActivityLogManager(alarmActivityLogManager);
        pollStrategy.setJobExecutor(jobExecutor);

        ExportJobRouteBuilder builder = new ExportJobRouteBuilder();
        builder.setJob(job);
        builder.setPollStrategy(pollStrategy);
        builder.setExportJobRoutePolicy(routePolicy);
        builder.setCamelLogHandler(camelLogHandler);
        builder.setStoreFileStepName(storeFileStepName);
        builder.setCamelFtpOptions(exportFtpOptions);
        builder.setCamelSftpOptions(exportSftpOptions);
        builder.setMetadataManager(metadataManager);
        builder.setMemoryCheckProcessor(memoryCheckProcessor);
        return builder;

    }

    /**
     * @return the alarmActivityLogManager
     */
    public IAlarmActivityLogManager getAlarmActivityLogManager() {
        return alarmActivityLogManager;
    }

    /**
     * @param alarmActivityLogManager
     *            the alarmActivityLogManager to set
     */
    @Autowired
    public void setAlarmActivityLogManager(IAlarmActivityLogManager alarmActivityLogManager) {
        this.alarmActivityLogManager = alarmActivityLogManager;
    }

    /**
     * @param jobExecutor
     *            the jobExecutor to set
     */
    @Autowired
    public void setJobExecutor(ITaskJobExecutor jobExecutor) {
        this.jobExecutor = jobExecutor;
    }

    /**
     * set retrieveFileStepName
     * 
     * @param retrieveFileStepName
     *            retrieveFileStepName
     */
    public void setRetrieveFileStepName(String retrieveFileStepName) {
        this.retrieveFileStepName = retrieveFileStepName;
    }

    /**
     * set storeFileStepName
     * 
     * @param storeFileStepName
     *            storeFileStepName
     */
    public void setStoreFileStepName(String storeFileStepName) {
        this.storeFileStepName = storeFileStepName;
    }

    /**
     * set CamelLogHandler
     * 
     * @param camelLogHandler
     *            camelLogHandler
     */
    public void setCamelLogHandler(CamelLogHandler camelLogHandler) {
        this.camelLogHandler = camelLogHandler;
    }

    /**
     * @return ingestFtpOptions
     */
    public String getIngestFtpOptions() {
        return ingestFtpOptions;
    }

    /**
     * @param ingestFtpOptions
     *            the ingestFtpOptions to set
     */
    public void setIngestFtpOptions(String ingestFtpOptions) {
        this.ingestFtpOptions = ingestFtpOptions;
    }

    /**
     * @return the ingestSftpOptions
     */
    public String getIngestSftpOptions() {
        return ingestSftpOptions;
    }

    /**
     * @param ingestSftpOptions
     *            the ingestSftpOptions to set
     */
    public void setIngestSftpOptions(String ingestSftpOptions) {
        this.ingestSftpOptions = ingestSftpOptions;
    }

    /**
     * @return the exportFtpOptions
     */
    @Required
    public String getExportFtpOptions() {
        return exportFtpOptions;
    }

    /**
     * @param exportFtpOptions
     *            the exportFtpOptions to set
     */
    @Required
    public void setExportFtpOptions(String exportFtpOptions) {
        this.exportFtpOptions = exportFtpOptions;
    }

    /**
     * @return the exportSftpOptions
     */
    @Required
    public String getExportSftpOptions() {
        return exportSftpOptions;
    }

    /**
     * @param exportSftpOptions
     *            the exportSftpOptions to set
     */
    @Required
    public void setExportSftpOptions(String exportSftpOptions) {
        this.exportSftpOptions = exportSftpOptions;
    }

    /**
     * Read at each builder creation; replacing the map later does not change what earlier policies
     * were given.
     */
    public void setErrorMap(Map<String, String> errorMap) {
        this.errorMap = errorMap;
    }

    /**
     * @param memoryCheckProcessor
     *            the memoryCheckProcessor to set
     */
    @Autowired
    public void setMemoryCheckProcessor(MemoryCheckProcessor memoryCheckProcessor) {
        // This one instance is passed to both ingest and export builders.
        this.memoryCheckProcessor = memoryCheckProcessor;
    }
}
