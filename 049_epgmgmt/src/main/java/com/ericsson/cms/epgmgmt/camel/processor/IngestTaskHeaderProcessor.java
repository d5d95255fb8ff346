/*
 * Prepares a Camel message for the provider ingest of one task and loads the format's provider
 * plug-in onto the exchange. When a metadata-enhance task follows this task, it also records where
 * that enhancement's program ids go. process sets the routing headers and an IS_ETV flag taken
 * from the task's EPG format, then loads the plug-in jar. For a followed task it creates the
 * file's parent folder, adds an ENHANCE_METADATADATA_FILE setting to the task in memory and
 * persists it only if none is stored yet. Non-enhancer tasks also get a stored
 * GENERATE_ENHANCE_METADATADATA_FILE flag. Any failure marks the job in the exchange as failed
 * before rethrowing.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.config.ConfigPropertiesService;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.TaskSetting;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.RouteTypeEnum;
import com.ericsson.cms.epgmgmt.entitymanager.EPGMetadataManager;
import com.ericsson.cms.epgmgmt.entitymanager.TaskManager;
import com.ericsson.cms.epgmgmt.exception.PluginFrameworkException;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.job.TaskOrderRetriever;
import com.ericsson.cms.epgmgmt.lifecycle.ApplicationContextUtil;
import com.ericsson.cms.epgmgmt.plugin.PluginFactory;
import com.ericsson.cms.epgmgmt.service.IEPGMetadataManager;
import com.ericsson.epgmgr.plugin.EPGPluginException;
import com.ericsson.epgmgr.plugin.IEPGManagerProvider;

import java.io.File;

import org.apache.camel.Exchange;
import org.apache.camel.Message;
import org.apache.camel.Processor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class IngestTaskHeaderProcessor implements Processor {


	static final Logger LOGGER = LoggerFactory.getLogger(IngestTaskHeaderProcessor.class);
    private static final String LOADING_PLUGIN_FAILED_MSG = "Loading plug-in failed.";
    private final Task task;
    /**
     * Both managers are looked up from the application context at construction time, so the
     * context must already be started.
     */
    private IEPGMetadataManager metadataManager = (IEPGMetadataManager) ApplicationContextUtil.getBean("epgMetadataManager", EPGMetadataManager.class);
    private TaskManager taskManager = ApplicationContextUtil.getBean("taskManager", TaskManager.class);
    private PluginFactory pluginFactory;
    private TaskOrderRetriever taskOrderRetriever;
    private ConfigPropertiesService configPropertiesService;

    public IngestTaskHeaderProcessor(Task task) {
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

        EpgFormat format = metadataManager.getEpgFormat(task);
        if(format == null){
            loadPluginError(exchange);
            throw new EPGPluginException(LOADING_PLUGIN_FAILED_MSG );
        }
        // Unlike the enhancement header processor, this processor takes the ETV flag from the
        // format.
        boolean isETV = format.isETV();
        message.setHeader("IS_ETV", isETV);
        try {
        	 IEPGManagerProvider plugin = pluginFactory.getProviderPlugin(new File(format.getJarName()));
            if(plugin== null) {
                throw new EPGPluginException(LOADING_PLUGIN_FAILED_MSG);
            }
            PluginAttributeUtils.setIngestHeader(message, plugin);
            updateExchange(exchange, plugin);

            // The enhance-file settings are written only when a metadata-enhance task follows this
            // one.
            if (taskOrderRetriever.isTaskFollowedByMETask(task)) {
                LOGGER.debug("Task [id = {}] has following enhance task", task.getId());
                // Building the setting also creates the file's parent folder, so this call can
                // throw before any setting is added.
                String enhancesFileSetting = buildEnhanceMedadataFileSetting(task);

                // Added to the in-memory task on every run, whereas the stored copy below is
                // created only when a lookup by task id and key finds none.
                task.getTaskSettings().add(new TaskSetting("ENHANCE_METADATADATA_FILE", enhancesFileSetting, task));
                TaskSetting meFileTaskSetting = taskManager.getTaskSettingByTaskIdKey(task.getId(), "ENHANCE_METADATADATA_FILE");
                if (meFileTaskSetting == null) {
                    LOGGER.debug("Create new task setting [{}] with value: {}", "ENHANCE_METADATADATA_FILE", enhancesFileSetting);
                    taskManager.createTaskSetting(new TaskSetting("ENHANCE_METADATADATA_FILE", enhancesFileSetting, task));
                }
                setGenerateSettingForNormalIngestTask(task);
            }
        } catch (Exception ex) {
            loadPluginError(exchange);
            throw ex;
        }
    }

    /**
     * Enhancer tasks are skipped; other tasks get a stored GENERATE flag with value true, created
     * only when none exists yet.
     */
    private void setGenerateSettingForNormalIngestTask(Task task) {
        if (task.isEnhancer()) {
            return ;
        }
        String generateEnhancesFileSetting = buildGenerateEnhanceMedadataFileSetting();
        TaskSetting genFileTaskSetting = taskManager.getTaskSettingByTaskIdKey(task.getId(), "GENERATE_ENHANCE_METADATADATA_FILE");
        if (genFileTaskSetting == null) {
            LOGGER.debug("Create new task setting [{}] with value: {}", "GENERATE_ENHANCE_METADATADATA_FILE", generateEnhancesFileSetting);
            taskManager.createTaskSetting(new TaskSetting("GENERATE_ENHANCE_METADATADATA_FILE", generateEnhancesFileSetting, task));
        }
    }

    /**
     * Example: a configured path /data/me/123.ids gives
     * {"ENHANCE_METADATADATA_FILE":"/data/me/123.ids"}, the JSON shape that
     * IngestEnhancementTaskHeaderProcessor parses to fill its header.
     */
    private String buildEnhanceMedadataFileSetting(Task task) {
        String enhancesFile = configPropertiesService.getProgramIdsForMetadataEnhanceFile(task);
        makeParentFile(enhancesFile, task);
        return "{\"ENHANCE_METADATADATA_FILE\":\"" + enhancesFile + "\"}";
	}

	private String buildGenerateEnhanceMedadataFileSetting() {
		return "{\"GENERATE_ENHANCE_METADATADATA_FILE\":\"true\"}";
	}

	@Autowired
    public void setTaskOrderRetriever(TaskOrderRetriever taskOrderRetriever) {
        this.taskOrderRetriever = taskOrderRetriever;
    }

	@Autowired
	public void setConfigPropertiesService(ConfigPropertiesService configPropertiesService) {
		this.configPropertiesService = configPropertiesService;
	}

	/**
	 * Creates every missing parent folder; an existing folder passes, and a failed mkdirs raises a
	 * PluginFrameworkException that names the folder and the task.
	 */
	private void makeParentFile(String fileLocation, Task task) {
        File parentDir = new File(fileLocation).getParentFile();
        LOGGER.debug("create dir [{}] for task {}", parentDir.getAbsolutePath(), task.getId());
		if (!parentDir.exists() && !parentDir.mkdirs()) {
			throw new PluginFrameworkException(String.format("Failed to create %s for %s", parentDir, task.toString()));
		}
	}

	/**
	 * Uses the same failure marking as the enhancement header processor: the job must be in the
	 * exchange under EXCHANGE_JOB_PROPERTY.
	 */
	private void loadPluginError(Exchange exchange) {
        Job job = exchange.getProperty("EXCHANGE_JOB_PROPERTY", Job.class);
        job.stepError(LOADING_PLUGIN_FAILED_MSG);
        job.setStatus(JobStatusEnum.FAILDED);
        job.getJobEntity().setErrorMessage(LOADING_PLUGIN_FAILED_MSG);
    }

    private void updateExchange(Exchange exchange, IEPGManagerProvider ingestPlugin) {
        exchange.setProperty("EXCHANGE_PLUGIN_BEAN_INSTANCE", ingestPlugin);
    }
}
