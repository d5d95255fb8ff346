/*
 * Prepares an ingest exchange for one task: it sets the route, partner, task and ETV headers,
 * loads the task's provider plug-in and stores it in the EXCHANGE_PLUGIN_BEAN_INSTANCE property
 * for later steps. The plug-in jar comes from the task's EPG format, looked up through the
 * metadata manager, and the plug-in's own attributes are copied into headers as well. If the
 * format is missing or the plug-in cannot be loaded, the job read from the EXCHANGE_JOB_PROPERTY
 * property is marked failed with a fixed message and the exception is thrown on.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.RouteTypeEnum;
import com.ericsson.cms.epgmgmt.entitymanager.EPGMetadataManager;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.lifecycle.ApplicationContextUtil;
import com.ericsson.cms.epgmgmt.plugin.PluginFactory;
import com.ericsson.cms.epgmgmt.service.IEPGMetadataManager;
import com.ericsson.epgmgr.plugin.EPGPluginException;
import com.ericsson.epgmgr.plugin.IEPGManagerProvider;

import java.io.File;

import org.apache.camel.Exchange;
import org.apache.camel.Message;
import org.apache.camel.Processor;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The Class IngestTaskHeaderProcessor.
 * 
 */
public class IngestTaskHeaderProcessor implements Processor {

    private static final String LOADING_PLUGIN_FAILED_MSG = "Loading plug-in failed.";

    private final Task task;

    /**
     * Fetched from the application context when the processor is created, so the context must
     * already be up at construction.
     */
    private IEPGMetadataManager metadataManager = (IEPGMetadataManager) ApplicationContextUtil.getBean(
            "epgMetadataManager", EPGMetadataManager.class);

    private PluginFactory pluginFactory;

    /**
     * IngestTaskHeaderProcessor Constructor.
     * 
     * @param task
     *            the task
     */
    public IngestTaskHeaderProcessor(final Task task) {
        this.task = task;
    }

    @Autowired
    public void setPluginFactory(final PluginFactory pluginFactory) {
        this.pluginFactory = pluginFactory;
    }

    /**
     * Sets the ingest headers and loads the provider plug-in for the task.
     * 
     * @throws Exception
     *             if the plug-in cannot be loaded
     */
    @Override
    public void process(final Exchange exchange) throws Exception {
        Message message = exchange.getIn();
        // These three headers are set before any check, so they are present even when loading
        // fails.
        message.setHeader("ROUTE_TYPE", RouteTypeEnum.PROVIDER);
        message.setHeader("PARTNER_ID", task.getPartner().getId());
        message.setHeader("TASK_ID", task.getId());
        EpgFormat format = metadataManager.getEpgFormat(task);
        if (format == null) {
            loadPluginError(exchange);
            throw new EPGPluginException(LOADING_PLUGIN_FAILED_MSG);
        }
        boolean isETV = format.isETV();
        message.setHeader("IS_ETV", isETV);

        try {
            IEPGManagerProvider plugin = pluginFactory.getProviderPlugin(new File(format.getJarName()));
            if (plugin == null) {
                throw new EPGPluginException(LOADING_PLUGIN_FAILED_MSG);
            }
            PluginAttributeUtils.setIngestHeader(message, plugin);
            updateExchange(exchange, plugin);
        } catch (Exception ex) {
            loadPluginError(exchange);
            throw ex;
        }
    }

    private void loadPluginError(final Exchange exchange) {
        Job job = exchange.getProperty("EXCHANGE_JOB_PROPERTY", Job.class);
        job.stepError(LOADING_PLUGIN_FAILED_MSG);
        job.setStatus(JobStatusEnum.FAILDED);
        job.getJobEntity().setErrorMessage(LOADING_PLUGIN_FAILED_MSG);
    }

    private void updateExchange(final Exchange exchange, final IEPGManagerProvider ingestPlugin) {
        exchange.setProperty("EXCHANGE_PLUGIN_BEAN_INSTANCE", ingestPlugin);
    }
}
