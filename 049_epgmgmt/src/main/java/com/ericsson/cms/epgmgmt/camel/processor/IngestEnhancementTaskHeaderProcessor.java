/*
 * Prepares a Camel message for the enhancement ingest of one task and attaches the enhancer
 * plug-in to the exchange. process writes the routing headers, the enhancement file path taken
 * from the task settings and the output file path. It then looks up the task's enhancer format and
 * loads that format's plug-in jar through PluginFactory. When the format or the plug-in cannot be
 * found, the job held in the exchange is marked failed before the exception propagates.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.TaskSetting;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.RouteTypeEnum;
import com.ericsson.cms.epgmgmt.entitymanager.EPGMetadataManager;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.lifecycle.ApplicationContextUtil;
import com.ericsson.cms.epgmgmt.plugin.PluginFactory;
import com.ericsson.cms.epgmgmt.service.IEPGMetadataManager;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;
import com.ericsson.epgmgr.plugin.EPGPluginException;
import com.ericsson.epgmgr.plugin.IEPGManagerEnhancer;
import com.ericsson.epgmgr.plugin.IEPGManagerProvider;

import java.io.File;
import java.util.Map;

import org.apache.camel.Exchange;
import org.apache.camel.Message;
import org.apache.camel.Processor;
import org.apache.commons.lang.ObjectUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class IngestEnhancementTaskHeaderProcessor implements Processor {

    private static final String LOADING_PLUGIN_FAILED_MSG = "Loading plug-in failed.";
    public static final String ENHANCE_METADATADATA_FILE = "ENHANCE_METADATADATA_FILE";
    private final Task task;
    /**
     * Looked up from the application context when the instance is created, so the context must
     * already be started before this processor is constructed.
     */
    private IEPGMetadataManager metadataManager = (IEPGMetadataManager) ApplicationContextUtil.getBean("epgMetadataManager", EPGMetadataManager.class);
    private PluginFactory pluginFactory;

    public IngestEnhancementTaskHeaderProcessor (Task task) {
        this.task = task;
    }

    @Autowired
    public void setPluginFactory(PluginFactory pluginFactory) {
        this.pluginFactory = pluginFactory;
    }

    @Override
    public void process(Exchange exchange) throws Exception {

        Message message = exchange.getIn();
        message.setHeader("ROUTE_TYPE", RouteTypeEnum.PROVIDER);
        message.setHeader("PARTNER_ID", task.getPartner().getId());
        message.setHeader("TASK_ID", task.getId());
        // Set to an empty string when the task has no such setting.
        message.setHeader(ENHANCE_METADATADATA_FILE,getEnhanceFileFromTaskSetting());

        // Example: folder /out and file name epg.xml give /out/epg.xml on a system whose separator
        // is '/'.
        String file = task.getEndpoint().getFolder() + (File.separatorChar) + task.getEndpoint().getFileName();
        message.setHeader(Exchange.FILE_NAME_PRODUCED, file);

        EpgFormat format = metadataManager.getEnhancerFormat(task);
        if(format == null){
            loadPluginError(exchange);
            throw new EPGPluginException(LOADING_PLUGIN_FAILED_MSG );
        }
        // Always true here, unlike the plain ingest processor, which reads the flag from the
        // format.
        boolean isETV = true;
        message.setHeader("IS_ETV", isETV);
        try {
            IEPGManagerEnhancer plugin = pluginFactory.getProviderEnhancePlugin(new File(format.getJarName()));
            if(plugin== null) {
                throw new EPGPluginException(LOADING_PLUGIN_FAILED_MSG);
            }
            PluginAttributeUtils.setIngestHeader(message, plugin);
            updateExchange(exchange, plugin);
        } catch (Exception ex) {
            loadPluginError(exchange);
            throw ex;
        }
    }

    /**
     * Parses each setting stored under ENHANCE_METADATADATA_FILE as JSON and reads the same key
     * from it; if several settings match, the last one wins, and ObjectUtils.toString turns a
     * missing value into "".
     */
    private String getEnhanceFileFromTaskSetting(){
    	String enhancesFile ="";
    	for (TaskSetting ts : task.getTaskSettings()){
        	if (ENHANCE_METADATADATA_FILE.equals(ts.getKey())){
        		Map<String, Object> settings = JsonUtil.parseJsonToMapQuietly(ts.getSetting());
        		enhancesFile = ObjectUtils.toString(settings.get(ENHANCE_METADATADATA_FILE));
    		}
        }
    	return enhancesFile;
    }

    private void loadPluginError(Exchange exchange) {
        // Expects the job under EXCHANGE_JOB_PROPERTY; the step error, the status and the entity
        // message all carry the same text.
        Job job = exchange.getProperty("EXCHANGE_JOB_PROPERTY", Job.class);
        job.stepError(LOADING_PLUGIN_FAILED_MSG);
        job.setStatus(JobStatusEnum.FAILDED);
        job.getJobEntity().setErrorMessage(LOADING_PLUGIN_FAILED_MSG);
    }

    private void updateExchange(Exchange exchange, IEPGManagerProvider ingestPlugin) {
        // The enhancer is stored as an IEPGManagerProvider, which the enhancer interface must
        // extend for this call to compile.
        exchange.setProperty("EXCHANGE_PLUGIN_BEAN_INSTANCE", ingestPlugin);
    }
}
