/*
 * Gives task action handlers a set of setter-injected service managers and helpers that fill
 * status and feature flags on a UITask. Each helper reads one source. Task settings and the
 * partner manager give the depending provider, and the task manager gives the subscribed ingest
 * task. The plugin manager gives endpoint features, and the metadata manager gives plugin
 * activity. The helpers write only onto the UITask passed in, so every manager they use must be
 * injected before they run.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler.base;

import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.TaskSetting;
import com.ericsson.cms.epgmgmt.entity.enumeration.EPGPluginTypeEnum;
import com.ericsson.cms.epgmgmt.plugin.IEPGPluginManager;
import com.ericsson.cms.epgmgmt.plugin.PluginFilter;
import com.ericsson.cms.epgmgmt.service.IEPGMetadataManager;
import com.ericsson.cms.epgmgmt.service.INormalizationGroupManager;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.service.IValidationGroupManager;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;
import com.ericsson.epgmgr.plugin.IApiCallerEndpointFeature;
import com.ericsson.epgmgr.plugin.ICustomizeEndpointProcessProviderPlugin;
import com.ericsson.epgmgr.plugin.IEPGManagerProvider;
import com.ericsson.epgmgr.plugin.IEPGManagerPublisher;
import com.ericsson.epgmgr.plugin.IInsidePluginReceiver;
import com.ericsson.epgmgr.plugin.IReceiverBinaryDataTypeAware;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import com.ericsson.cms.epgmgmt.service.IConflictDataManger;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class TaskActionHandlerBase {

	private ITaskManager taskManager;
	private IPartnerManager partnerManager;
	private IEPGMetadataManager metadataManager;
	private IEPGPluginManager epgPluginManager;
	private INormalizationGroupManager normalizationGroupManager;
	private IValidationGroupManager validationGroupManager;

	public ITaskManager getTaskManager() {
		return taskManager;
	}

	@Autowired
	public void setTaskManager(ITaskManager taskManager) {
		this.taskManager = taskManager;
	}

	public IEPGMetadataManager getMetadataManager() {
		return metadataManager;
	}

	@Autowired
	public void setMetadataManager(IEPGMetadataManager metadataManager) {
		this.metadataManager = metadataManager;
	}

	public IPartnerManager getPartnerManager() {
		return partnerManager;
	}

	@Autowired
	public void setPartnerManager(IPartnerManager partnerManager) {
		this.partnerManager = partnerManager;
	}
	
	
	public IEPGPluginManager getEpgPluginManager() {
		return epgPluginManager;
	}

	@Autowired
	public void setEpgPluginManager(IEPGPluginManager epgPluginManager) {
		this.epgPluginManager = epgPluginManager;
	}
	
	public INormalizationGroupManager getNormalizationGroupManager() {
		return normalizationGroupManager;
	}

	@Autowired
	public void setNormalizationGroupManager(INormalizationGroupManager normalizationGroupManager) {
		this.normalizationGroupManager = normalizationGroupManager;
	}
	
	public IValidationGroupManager getValidationGroupManager() {
		return validationGroupManager;
	}
	
	@Autowired
	public void setValidationGroupManager(IValidationGroupManager validationGroupManager) {
		this.validationGroupManager = validationGroupManager;
	}

	/**
	 * Copies the name and inverted active state of the provider from findProvider onto the UI
	 * task; when none is found the UI task is left unchanged.
	 */
	protected void addDependingProviderStatus(Task task, UITask uiTask) {
		Partner provider = findProvider(task);
		if (provider != null) {
			uiTask.setDependingProviderDisabled(!provider.isActive());
			uiTask.setDependingProviderName(provider.getName());
		}
	}

	/**
	 * Scans the task settings for PublishFilters, parsed as a JSON object of string lists, and
	 * takes the first entry of the first non-empty Provider-Include list, e.g. ["p1","p2"] gives
	 * p1. A PublishFilters setting without such a list does not stop the scan. Returns null when
	 * no uuid is found, otherwise whatever getPartnerByUuid returns.
	 */
	@SuppressWarnings("unchecked")
	protected Partner findProvider(Task exportTask) {
		String uuid = null;
		for (TaskSetting setting : exportTask.getTaskSettings()) {
			if ("PublishFilters".equals(setting.getKey())) {

				List<String> providers = JsonUtil
						.parseJsonToListMap(setting.getSetting()).get(
								"Provider-Include");
				if (CollectionUtils.isNotEmpty(providers)) {
					uuid = providers.get(0);
					break;
				}

			}
		}

		// get provider by uuid
		return uuid != null ? partnerManager.getPartnerByUuid(uuid) : null;
	}

	/**
	 * The subscribed ingest task is looked up by this UI task's id; the disabled flag is the
	 * inverse of its enabled state, and nothing is set when there is none.
	 */
	protected void addSubscribedTaskStatus(UITask uiTask) {
		Task ingestTask = getTaskManager().getSubscribedTask(uiTask.getId());
		if (ingestTask != null) {
			uiTask.setSubscribedIngestTaskDisabled(!ingestTask.isEnabled());
			uiTask.setSubscribedIngestTaskName(ingestTask.getName());
		}
	}

	/**
	 * Sets the no-endpoint and API caller flags from the features of the
	 * task's publisher plugin.
	 * 
	 * @param uiTask
	 */
	protected void addReceiverSpecificEndpointInfo(UITask uiTask) {
		String formatName = uiTask.getFormatName();

		Map<String, Boolean> noEndpointMap = Maps.newHashMap();
		Map<String, Boolean> apiCallerMap = Maps.newHashMap();

		// Add publisher status
		IEPGManagerPublisher publisher = (IEPGManagerPublisher) getEpgPluginManager()
				.getEpgPlugin(formatName, EPGPluginTypeEnum.Publisher);
		// The cast above throws ClassCastException if the plugin found is not a publisher; a null
		// plugin passes the cast and fails each instanceof, giving noEndPoint false and
		// apiCallerFeature true.
		noEndpointMap.put(formatName,
				publisher instanceof IInsidePluginReceiver);
		// add api caller (as endpoint) feature if its implementation doesn't have
		// binary data type
		apiCallerMap.put(formatName,
				!(publisher instanceof IReceiverBinaryDataTypeAware));

		// Each map holds only the one entry written above, so the flags set are exactly the two
		// instanceof results.
		uiTask.setNoEndPoint(noEndpointMap.get(formatName));
		uiTask.setApiCallerFeature(apiCallerMap.get(formatName));
	}

	/**
	 * Sets the no-endpoint and API caller flags from the features of the
	 * task's provider plugin.
	 * 
	 * @param uiTask
	 */
	protected void addProviderSpecificEndpointInfo(UITask uiTask) {
		String formatName = uiTask.getFormatName();

		Map<String, Boolean> noEndpointMap = Maps.newHashMap();
		Map<String, Boolean> apiCallerMap = Maps.newHashMap();

		// Add provider status
		IEPGManagerProvider provider = (IEPGManagerProvider) getEpgPluginManager()
				.getEpgPlugin(formatName, EPGPluginTypeEnum.Provider);
		noEndpointMap.put(formatName,
				provider instanceof ICustomizeEndpointProcessProviderPlugin);
		apiCallerMap.put(formatName, provider instanceof IApiCallerEndpointFeature);

		// Here a null plugin gives false for both flags, since both are plain instanceof tests.
		uiTask.setNoEndPoint(noEndpointMap.get(formatName));
		uiTask.setApiCallerFeature(apiCallerMap.get(formatName));
	}

	// this method to populate plugin active or non active status
	protected void addPluginStatus(UITask uiTask, String type) {
		// Enabled only when a latest active format of this name and type is found.
		EpgFormat format = findLatestActiveEPGFormat(uiTask, type);
		uiTask.setPluginEnabled(format != null);
	}

	// use cache so that don't need to make db calls
	protected void addPluginStatus(Map<String, Boolean> cache, UITask uiTask, String type) {
		// The cache is keyed by format name alone, so the first lookup for a name fixes its flag
		// for later calls with any type; the caller owns the map and its lifetime.
		if (!cache.containsKey(uiTask.getFormatName())) {

			EpgFormat format = findLatestActiveEPGFormat(uiTask, type);
			cache.put(uiTask.getFormatName(), format != null);

		}
		uiTask.setPluginEnabled(cache.get(uiTask.getFormatName()));
	}

	private EpgFormat findLatestActiveEPGFormat(UITask uiTask, String type) {
		// Loads the formats stored under the UI task's format name and the given plugin type and
		// lets PluginFilter choose one; null means none qualifies.
		List<EpgFormat> formats = metadataManager.getEpgFormatDetailsbyNameType(
				uiTask.getFormatName(), type);
		return new PluginFilter().filterLatestActiveFormat(formats);
	}

	private IConflictDataManger conflictDataManger;

	public IConflictDataManger getConflictDataManger() {
		return conflictDataManger;
	}

	@Autowired
	public void setConflictDataManger(IConflictDataManger conflictDataManger) {
		this.conflictDataManger = conflictDataManger;
	}
}
