/*
 * Copies each consumed file into the ingest task's local work folder by resending its GenericFile
 * to a Camel file endpoint. setJob must be called before process. localFolder is either set by the
 * caller or resolved once from configuration for the job's task and then reused. Every exchange
 * passed to process is kept, in call order, for getProcessedExchange. On a copy failure the job is
 * marked failed with its built error info and the exception is rethrown.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.config.ConfigPropertiesService;
import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.utility.misc.ExceptionUtility;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import org.apache.camel.Exchange;
import org.apache.camel.ProducerTemplate;
import org.apache.camel.component.file.GenericFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;

/**
 * Retrieve files into the local work folder of the ingest task.
 * 
 */
public class FetchFileProcessor extends BaseProcessor {

    /**
     * Grows by one entry on each process call, including calls that then fail; nothing in this
     * class clears it.
     */
    private final List<Exchange> exchanges = new ArrayList<Exchange>();
    private static final Logger LOGGER = LoggerFactory.getLogger(FetchFileProcessor.class);
    private ConfigPropertiesService configPropertiesService;
    private String localFolder;
    private Job job;
    
    /**
     * Retrieve files into the local work folder.
     * {@inheritDoc}
     */
    @Override
    public void process(Exchange exhange) throws Exception {
        exchanges.add(exhange);
        // Resolved lazily on the first call only, so every later file goes under the same folder.
        if (Strings.isNullOrEmpty(localFolder))
        {
            localFolder = configPropertiesService.getWorkFolderForIngestTask(job.getTask());
        }
        GenericFile<?> file = (GenericFile<?>) exhange.getIn().getBody();
        // No separator is added between the base folder and the endpoint path. With base
        // "/work/t1", endpoint path "/in" and file "a.xml", the folder is "/work/t1/in" and the
        // path is "/work/t1/in/a.xml".
        String folderName = localFolder + file.getEndpointPath();
        String fileName = file.getFileName();
        final String path = folderName + "/" + fileName;
        // A new producer template per file, stopped in the finally block so it is released on
        // success and on failure.
        ProducerTemplate producerTemplate = exhange.getContext().createProducerTemplate();
        try {
            // The target path header is set on the incoming message before sending, so it is
            // present even when the copy then fails.
            exhange.getIn().setHeader("CamelFileNameProduced", path);
            logJobProgress(exhange);
            // The CamelFileName header makes the file endpoint write under the original file name
            // inside folderName.
            producerTemplate.sendBodyAndHeader("file://" + folderName, file, "CamelFileName", fileName);
        } catch (Exception ex) {
            LOGGER.error("Fail to retrieve files due to [" + ExceptionUtility.getRootExceptionMsg(ex) + "]");
            // Error info is built first because setJobFailed takes the message that this call
            // produces.
            job.buildErrorInfo(ex);
            setJobFailed(job, job.getJobEntityErrorMsg());
            throw ex;
        } finally {
            producerTemplate.stop();
        }
    }

    private void logJobProgress(Exchange exhange) {
        LOGGER.info(" exchange start:{}", Thread.currentThread().getName());
        // The message embeds the incoming Message's toString, not just the file name.
        String message = "Prepare to ingest, start to retrieve file: [" + exhange.getIn() + "].";
        LOGGER.info(message);
        Partner partner = job.getTask().getPartner();
        activityLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.INGEST, message, partner.getId()
                .longValue(), partner.getPartnerType().toString());
    }

    @Required
    @Autowired
    public void setConfigPropertiesService(ConfigPropertiesService configPropertiesService) {
        this.configPropertiesService = configPropertiesService;
    }

    public List<Exchange> getProcessedExchange() {
        return exchanges;
    }

    public void setLocalFolder(String lcoalFolder) {
        this.localFolder = lcoalFolder;
    }

    public void setJob(Job job) {
        this.job = job;
    }
}
