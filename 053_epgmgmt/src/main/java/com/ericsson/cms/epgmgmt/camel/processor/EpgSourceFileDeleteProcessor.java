/*
 * A Camel processor that performs source-file cleanup after a route finishes, not during process.
 * process registers this object as a synchronization on the exchange's unit of work. On
 * completion, an FTP-type endpoint with clean-source-file enabled gets an
 * EpgRemoteSourceFileDeleter bean, which is handed the exchange and run on the injected executor.
 * Local file endpoints are handled synchronously by EpgLocalSourceFileDeleter on both completion
 * and failure, while remote files are left untouched after a failed exchange.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemaEnum;
import com.ericsson.cms.epgmgmt.job.Job;

import java.util.concurrent.Executor;

import org.apache.camel.Exchange;
import org.apache.camel.Ordered;
import org.apache.camel.Processor;
import org.apache.camel.spi.Synchronization;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 
 * Execute delete source file task after ingestion
 * 
 */
public class EpgSourceFileDeleteProcessor implements Processor, Synchronization, ApplicationContextAware, Ordered {

    protected static final transient Logger LOGGER = LoggerFactory.getLogger(EpgSourceFileDeleteProcessor.class);

    private ApplicationContext applicationContext;

    private Executor executor;

    private EpgLocalSourceFileDeleter epgLocalSourceFileDeleter;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    /**
     * @param executor
     *            the executor to set
     */
    @Required
    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void process(Exchange exchange) throws Exception {

        // Nothing is done to the message here; all work waits for the unit of work to end and call
        // onComplete or onFailure.
        exchange.getUnitOfWork().addSynchronization(this);
    }

    @Override
    public void onComplete(Exchange exchange) {

        Job job = exchange.getProperty("EXCHANGE_JOB_PROPERTY", Job.class);
        Endpoint endpoint = job.getTask().getEndpoint();
        boolean isCleanSourceFile = endpoint.isCleanSourceFile();
        boolean isFtpType = EndpointSchemaEnum.isFtpType(endpoint.getEndpointType());
        boolean isLocalFileType = EndpointSchemaEnum.isFile(endpoint.getEndpointType());

        // Both conditions are needed: an FTP-type endpoint without the clean flag keeps its remote
        // files.
        if (isCleanSourceFile && isFtpType) {
            // The exchange must be set before execute, because the deleter's run reads the job and
            // endpoints from it on the executor thread.
            EpgRemoteSourceFileDeleter epgSourceFileDeleter = (EpgRemoteSourceFileDeleter) applicationContext
                    .getBean("epgRemoteSourceFileDeleter");
            // Pass the exchange to the remote file deleter
            epgSourceFileDeleter.setExchange(exchange);
            // async call
            executor.execute(epgSourceFileDeleter);
        }
        
        // Checked separately from the clean-source-file flag, so local handling happens whatever
        // that flag says.
        if (isLocalFileType) {
            epgLocalSourceFileDeleter.handleLocalSourceFile(job);
        }
    }

    @Override
    public void onFailure(Exchange exchange) {

        Job job = exchange.getProperty("EXCHANGE_JOB_PROPERTY", Job.class);
        Endpoint endpoint = job.getTask().getEndpoint();
        boolean isLocalFileType = EndpointSchemaEnum.isFile(endpoint.getEndpointType());
        
        if (isLocalFileType) {
            epgLocalSourceFileDeleter.handleLocalSourceFile(job);
        }
    }

    @Override
    public int getOrder() {
        // Lowest precedence, so Camel sorts this synchronization after any with a
        // higher-precedence order value.
        return Ordered.LOWEST;
    }

    /**
     * @return the epgLocalSourceFileDeleter
     */
    public EpgLocalSourceFileDeleter getEpgLocalSourceFileDeleter() {
        return epgLocalSourceFileDeleter;
    }

    /**
     * @param epgLocalSourceFileDeleter the epgLocalSourceFileDeleter to set
     */
    @Autowired
    public void setEpgLocalSourceFileDeleter(EpgLocalSourceFileDeleter epgLocalSourceFileDeleter) {
        this.epgLocalSourceFileDeleter = epgLocalSourceFileDeleter;
    }

}
