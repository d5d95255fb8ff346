/*
 * Turns a Task into the ExportTaskInfo handed to export plugins. It copies partner, id, name and
 * trigger type, chooses an ETV format (asking the task's publisher plugin unless the format name
 * is blank), copies every task setting, and fills trigger-setting entries from a PublishFilters
 * setting and from an EPGExecuteExportSetting parameter. Its three collaborators arrive through
 * autowired setters and must be set before a format lookup or a provider resolution runs.
 */
package com.ericsson.cms.epgmgmt.export;

import com.ericsson.cms.epgmgmt.camel.processor.PluginAttributeUtils;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.TaskSetting;
import com.ericsson.cms.epgmgmt.plugin.PluginFactory;
import com.ericsson.cms.epgmgmt.service.EPGExecuteExportSetting;
import com.ericsson.cms.epgmgmt.service.IEPGMetadataManager;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;
import com.ericsson.epgmgr.plugin.ExportTaskInfo;
import com.ericsson.epgmgr.plugin.IEPGManagerPublisher;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

/**
 * This is tool to extract Task. Now support to extract ETV format for new ExportTaskInfo.
 * 
 * 
 */
public class ExportTaskHelper {
    /**
     * Set only through the autowired setters below.
     */
    private IPartnerManager partnerManager;
    private PluginFactory pluginFactory;
    private IEPGMetadataManager metadataManager = null;

    /**
     * Extract the field child class in ExportTaskInfo.
     * @param Export Task
     * @return ExportTaskInfo object
     */
    public ExportTaskInfo extractTaskInfo(Task task) {
        // A null task fails at once with IllegalArgumentException.
        Validate.notNull(task, "Task cannot be null!");

        ExportTaskInfo info = new ExportTaskInfo();
        if(task.getPartner() != null) {
        	info.setPartnerId(task.getPartner().getId());
        }
        info.setTaskId(task.getId());
        info.setTaskName(task.getName());
        if(task.getTriggerType() != null) {
        	info.setTriggerType(task.getTriggerType().name());
        }
        // A blank format name skips the plugin lookup and defaults to "ETV_18"; otherwise the
        // plugin decides, and a missing plugin or format aborts with IllegalArgumentException.
        info.setEtvFormat(StringUtils.isBlank(task.getFormatName()) ? "ETV_18" : findETVFormatByPlugin(task));
        // Both fill steps write into the trigger-setting map with distinct keys, so this one adds
        // the provider id and the next adds the station, headend and time entries.
        fileTaskSetting(task, info);
        fillTaskTriggerSetting(task, info);

        return info;
    }

    private void fillTaskTriggerSetting(Task task, ExportTaskInfo info) {
	    // Only an EPGExecuteExportSetting parameter contributes; any other parameter type leaves
	    // these trigger keys absent.
	    if (task.getParameter() instanceof EPGExecuteExportSetting) {
	    	EPGExecuteExportSetting setting = (EPGExecuteExportSetting) task.getParameter();
	    	info.getTriggerSetting().put("trigger.setting.station.id.filter.type", setting.getStationIdFilterType());
	    	info.getTriggerSetting().put("trigger.setting.station.id", setting.getStationId());
	    	info.getTriggerSetting().put("trigger.setting.headend.id", setting.getHeadendId());
	    	info.getTriggerSetting().put("trigger.setting.start.time", setting.getStartTime());
	    	info.getTriggerSetting().put("trigger.setting.end.time", setting.getEndTime());
	    }
    }

	private void fileTaskSetting(Task task, ExportTaskInfo info) {
        if (task.getTaskSettings() == null) {
            return;
        }

        // Every setting is copied by key, so if two settings share a key the later one replaces
        // the earlier.
        for (TaskSetting ts : task.getTaskSettings()) {
            info.getTaskSetting().put(ts.getKey(), ts.getSetting());

            // The PublishFilters setting also holds JSON naming the provider to export for.
            if(StringUtils.equals("PublishFilters", ts.getKey())) {
            	setProviderId(ts.getSetting(), info);
            }
        }

    }

	/**
	 * Reads the "Provider-Include" list from the JSON and resolves only its first uuid, e.g.
	 * ["u1","u2"] looks up u1 alone; an empty list or an unknown partner adds no provider id.
	 */
	private void setProviderId(String setting, ExportTaskInfo info) {
		@SuppressWarnings("unchecked")
		List<String> l = JsonUtil.parseJsonToListMap(setting).get("Provider-Include");
		
		if(!CollectionUtils.isEmpty(l)) {
			String uuid = l.get(0);
			Partner p = partnerManager.getPartnerByUuid(uuid);
			
			if(p != null) {
		        info.getTriggerSetting().put("trigger.setting.provider.id", String.valueOf(p.getId()));
			}
		}
	}

	/**
	 * Normalizes the plugin's format to upper case when it is one of ETV_20, ETV_18 or ETV_MIX in
	 * any case, e.g. "etv_mix" becomes "ETV_MIX", and answers "ETV_20" for any other value.
	 */
	public String findETVFormatByPlugin(Task task) {
        IEPGManagerPublisher epgManagerPublisher = getPublisherPlugin(task);
        Validate.notNull(epgManagerPublisher, "Cannot find the specified plugin in PluginFactory for " + task.getFormatName());

        String etvFormat = PluginAttributeUtils.getPluginETVFormat(epgManagerPublisher);
        Validate.notNull(etvFormat, "Cannot find the specified ETV format in PluginFactory for " + task.getFormatName());

        String result = "ETV_20";
        if("ETV_20".equalsIgnoreCase(etvFormat) || "ETV_18".equalsIgnoreCase(etvFormat) ||  "ETV_MIX".equalsIgnoreCase(etvFormat)) {
        	result = etvFormat.toUpperCase();
        }


        return result;
    }

	public IEPGManagerPublisher getPublisherPlugin(Task task) {
	    EpgFormat format = metadataManager.getEpgFormat(task);
	    // The plugin is found by the jar name stored on the task's EpgFormat, wrapped as a File.
	    return pluginFactory.getPublisherPlugin(new File(format.getJarName()));
    }

	@Autowired
    public void setPartnerManager(IPartnerManager partnerManager) {
    	this.partnerManager = partnerManager;
    }

	@Autowired
    public void setPluginFactory(PluginFactory pluginFactory) {
    	this.pluginFactory = pluginFactory;
    }

	@Autowired
    public void setMetadataManager(IEPGMetadataManager metadataManager) {
    	this.metadataManager = metadataManager;
    }

}
