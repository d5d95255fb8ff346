/*
 * Converts EPG tasks in both directions between persisted entities (Task and its provider or
 * publisher subclasses, with settings, plugin property values and endpoints) and the UI model
 * (UITask and its helpers). In the entity-to-UI direction, convert copies basic fields and parses
 * each setting's JSON into a map. It fills the trigger from those settings, converts endpoints
 * and, for formats other than ETV, fetches plugin properties through Spring beans and merges them
 * with the task's stored values. In the UI-to-entity direction, convertToEntity picks the subclass
 * by job type and then fills basic fields, trigger, plugin property values, endpoints and settings
 * on that one object. Smaller helpers build lightweight provider or publisher references, reload
 * tasks by id and test whether a task is followed by others.
 */
package com.ericsson.cms.epgmgmt.server.utils;

import com.ericsson.cms.epgmgmt.client.model.UIEndPoint;
import com.ericsson.cms.epgmgmt.client.model.UIPluginProperty;
import com.ericsson.cms.epgmgmt.client.model.UIProviderTask;
import com.ericsson.cms.epgmgmt.client.model.UIPublisherTask;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.UITaskSetting;
import com.ericsson.cms.epgmgmt.client.model.UITaskTrigger;
import com.ericsson.cms.epgmgmt.client.model.enumeration.JobType;
import com.ericsson.cms.epgmgmt.client.model.enumeration.TriggerType;
import com.ericsson.cms.epgmgmt.client.model.util.EpgFormatUtil;
import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.PluginPropertyEntity;
import com.ericsson.cms.epgmgmt.entity.PluginPropertyValue;
import com.ericsson.cms.epgmgmt.entity.ProviderTask;
import com.ericsson.cms.epgmgmt.entity.PublisherTask;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.TaskSetting;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTriggerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;
import com.ericsson.cms.epgmgmt.lifecycle.ApplicationContextUtil;
import com.ericsson.cms.epgmgmt.plugin.IEPGPluginManager;
import com.ericsson.cms.epgmgmt.server.UIJobMapping;
import com.ericsson.cms.epgmgmt.service.IEPGMetadataManager;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.service.IPluginPropertyManager;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;
import com.ericsson.epgmgr.plugin.EPGPluginException;
import com.ericsson.epgmgr.plugin.PluginProperty;
import com.google.common.collect.Lists;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public final class TaskUtil {
    private static Logger logger = LoggerFactory.getLogger(TaskUtil.class);

    /**
     * Private constructor so the class cannot be instantiated; every member is static.
     */
    private TaskUtil() {

    }

    /**
     * A null or empty input gives a new mutable empty list. Otherwise each task is converted in
     * order and gets its job status from jobMapping.
     */
    public static List<UITask> convertList(List<Task> tasks, UIJobMapping jobMapping) throws Exception {
        if (tasks == null || tasks.isEmpty()) {
            return new ArrayList<UITask>();
        }
        List<UITask> l = new ArrayList<UITask>(tasks.size());
        for (Task t : tasks) {
            UITask task = convert(t);
            task.setJobStatus(jobMapping.getJobStatus(t));
            l.add(task);
        }
        return l;
    }

    /**
     * The task's partner, partner type, trigger type and format name must be non-null, or this
     * throws NullPointerException. Any task type other than INGEST is shown as EXPORT.
     */
    public static UITask convert(Task task) {
        UITask t = new UITask();
        t.setId(task.getId());
        t.setUuid(task.getUuid());
        t.setName(task.getName());
        t.setPartnerName(task.getPartner().getName());
        t.setPartnerType(task.getPartner().getPartnerType().toString());
        t.setPartnerId(task.getPartner().getId());
        t.setType(task.getType() == TaskTypeEnum.INGEST ? JobType.INGEST : JobType.EXPORT);
        t.setFormatName(task.getFormatName());
        t.setSendEmail(task.isSendEmail());
        t.setEnabled(task.isEnabled());
        t.setTaskSettings(convertTaskSettings(task));
       
        // The trigger is changed in place through the object held by the new UITask, so nothing is
        // set back afterwards.
        UITaskTrigger trigger = t.getUiTaskTrigger();
        // Only for manual triggers, the trigger source comes from settings. The first entry of the
        // PublishFilters "Provider-Include" list becomes the triggering partner, so that JSON
        // value must be a non-empty list. The "SubscribeTo" value must be a string.
        if (task.getTriggerType() == TaskTriggerTypeEnum.MANUAL) {
            if ( t.getTaskSettings().get("PublishFilters")!=null && 
            		t.getTaskSettings().get("PublishFilters").getSetting().get("Provider-Include") != null) {
                trigger.setTriggeredByPartner(((List<String>) t.getTaskSettings().get("PublishFilters").getSetting().get("Provider-Include")).get(0));
            }
            if (t.getTaskSettings().get("SubscribeTo") != null
                    && t.getTaskSettings().get("SubscribeTo").getSetting().get("SubscribeTo") != null) {
                trigger.setTriggeredByTask((String) t.getTaskSettings().get("SubscribeTo").getSetting().get("SubscribeTo"));
            }
        }
        // The entity trigger type is mapped by its string form, so the two enums must share value
        // names.
        trigger.setTriggerType(TriggerType.fromValue(task.getTriggerType().toString()));
        trigger.setEntityTriggerValue(task.getTriggerValue());
        if (!CollectionUtils.isEmpty(task.getEndpoints())) {
            for (Endpoint endpoint : task.getEndpoints()) {
                t.addEndpoint(EndpointUtil.convertEndpoint(endpoint));
            }
        }

        // The backup endpoint is converted whether or not the task has one.
        t.setBackupEndpoint(EndpointUtil.convertEndpoint(task.getBackupEndpoint()));

        //skip the ETV format
        if (!task.getFormatName().equals("ETV")) {
            //should set the plugin property for task.
            IEPGPluginManager epgPluginManager =
                    ApplicationContextUtil.getBean("epgPluginManager", IEPGPluginManager.class);
            //retrieve the plug in id by format.
            IEPGMetadataManager metadataManager =
                    ApplicationContextUtil.getBean("epgMetadataManager", IEPGMetadataManager.class);
            // Without a matching EPG format, the task keeps no plugin property values.
            EpgFormat epgformat = metadataManager.getEpgFormat(task);
            if (epgformat != null) {
                String formatId = epgformat.getId();

                List<PluginProperty> ppl = null;
                // If the plugin cannot report its properties, the error is logged, an empty list
                // is used and the UI task is marked disabled. The task is still returned.
                try {
                    ppl = epgPluginManager.getProperties(formatId);
                } catch (EPGPluginException e) {
                    logger.error("Fail to retrive the properies info by the specified plugin id: " + formatId, e);
                    ppl = Lists.newArrayList();
                    t.setEnabled(false);
                }
                // Each property is tagged with the framework format derived from the format id.
                // convertPropertiesToEntity later groups by this tag.
                String frameworkFormat = EpgFormatUtil.getFrameworkFormat(formatId);
                t.setPluginPropertyValues(getUIPluginProperty(task, ppl, frameworkFormat));
            }
        }

        return t;
    }

    /**
     * A task with null settings gets an immutable empty map, so callers must not add to the
     * result. Keys are setting keys, and a later setting with the same key replaces an earlier
     * one.
     */
    public static Map<String, UITaskSetting> convertTaskSettings(Task task) {
        if (task.getTaskSettings() == null) {
            return Collections.emptyMap();
        }
        Map<String, UITaskSetting> m = new HashMap<String, UITaskSetting>();
        for (TaskSetting ts : task.getTaskSettings()) {
            UITaskSetting uts = new UITaskSetting();
            uts.setId(ts.getId());
            uts.setTaskId(ts.getTask().getId());
            uts.setKey(ts.getKey());
            uts.setSetting(JsonUtil.parseJsonToMapQuietly(ts.getSetting()));
            m.put(ts.getKey(), uts);
        }
        return m;
    }

    /**
     * Any type other than INGEST, null included, produces a PublisherTask. Each step writes into
     * the same new object. Property values and settings keep a reference back to it.
     */
    public static Task convertToEntity(UITask uiTask, IPartnerManager partnerManager,
            IPluginPropertyManager pluginPropertyManager) throws IllegalAccessException,
            InvocationTargetException {
        Task t = null;
        if (uiTask.getType() == JobType.INGEST) {
            t = new ProviderTask();
        } else {
            t = new PublisherTask();
        }

        convertBasicToEntity(uiTask, t, partnerManager);

        convertTriggerTypeToEntity(uiTask, t);

        convertPropertiesToEntity(uiTask, t, pluginPropertyManager);

        convertEndpointsToEntity(uiTask, t);

        convertTaskSettingsToEntity(uiTask, t);

        return t;
    }

    /**
     * The UI endpoint list must be non-null. Endpoints are appended, so running this twice on one
     * task adds them twice. The backup endpoint is cleared explicitly when the UI has none.
     */
    public static void convertEndpointsToEntity(UITask uiTask, Task task) {
        if (!uiTask.getEndpoints().isEmpty()) {
            for (UIEndPoint ep : uiTask.getEndpoints()) {
                task.addEndpoint(EndpointUtil.convertEndpointToEntity(ep));
            }
        }

        if (uiTask.getBackupEndpoint() != null) {
            task.setBackupEndpoint(EndpointUtil.convertEndpointToEntity(uiTask.getBackupEndpoint()));
        } else {
            task.setBackupEndpoint(null);
        }
    }

    /**
     * The partner is resolved through partnerManager by the UI partner id, not copied from the UI
     * object.
     */
    private static void convertBasicToEntity(UITask uiTask, Task task, IPartnerManager partnerManager) {

        task.setId(uiTask.getId());
        task.setUuid(uiTask.getUuid());
        task.setName(uiTask.getName());
        task.setPartner(partnerManager.getPartner(uiTask.getPartnerId()));
        task.setType(uiTask.getType() == JobType.INGEST ? TaskTypeEnum.INGEST : TaskTypeEnum.EXPORT);
        task.setSendEmail(uiTask.isSendEmail());
        task.setEnabled(uiTask.isEnabled());

        task.setFormatName(uiTask.getFormatName());
    }

    /**
     * The UI trigger and its type must be non-null. The type is mapped by its string form.
     */
    private static void convertTriggerTypeToEntity(UITask uiTask, Task task) {
        UITaskTrigger uiTaskTrigger = uiTask.getUiTaskTrigger();
        task.setTriggerType(TaskTriggerTypeEnum.fromValue(uiTaskTrigger.getTriggerType().toString()));
        task.setTriggerValue(uiTaskTrigger.getEntityTriggerValue());
    }

    /**
     * The task's plugin property values are replaced entirely. One batch is built for each
     * distinct format tag among the UI properties, so an empty UI list leaves the task with none.
     */
    private static void convertPropertiesToEntity(UITask uiTask, Task task,
            IPluginPropertyManager pluginPropertyManager) {

        List<PluginPropertyValue> pList = new ArrayList<PluginPropertyValue>();

        List<UIPluginProperty> appProps = uiTask.getPluginPropertyValues();

        Set<String> formats = getFormatIds(appProps);
        for (String format : formats) {
            pList.addAll(convertProperties(appProps, format, task, pluginPropertyManager));

        }
        task.setPluginPropertyValues(pList);
    }

    /**
     * One value is built per property the manager defines for the format, starting from its
     * default. A UI property with the same name overrides the value and brings its id, so an
     * existing row is reused. UI properties the manager does not define are dropped. Example:
     * defaults A="1" and B="2" with UI B="5" (id 7) give A="1" without an id and B="5" with id 7.
     */
    private static List<PluginPropertyValue> convertProperties(List<UIPluginProperty> allPorps, String format,
            Task task, IPluginPropertyManager pluginPropertyManager) {
        List<PluginPropertyEntity> l = pluginPropertyManager.getPluginProperties(format);
        // get the properties list which have the format
        List<UIPluginProperty> prospWithFormat = filterPluginProperties(allPorps, format);
        // change property list to map for lookup by name
        Map<String, UIPluginProperty> m = convertPropertiesListToMap(prospWithFormat);
        List<PluginPropertyValue> pList = new ArrayList<PluginPropertyValue>(l.size());
        for (PluginPropertyEntity ppe : l) {
            PluginPropertyValue ppv = new PluginPropertyValue();
            ppv.setTask(task);
            ppv.setPluginProperty(ppe);

            ppv.setValue(ppe.getPropertyDefaultValue());

            // the value may be empty, it has a default value
            if (m.containsKey(ppe.getPropertyName())) {
                UIPluginProperty pp = m.get(ppe.getPropertyName());
                ppv.setId(pp.getId());
                ppv.setValue(pp.getPropertyValue());
            }
            pList.add(ppv);
        }
        return pList;
    }

    /**
     * A property is kept only if its format equals the framework format of formatId. A property
     * with a null format never matches.
     */
    private static List<UIPluginProperty> filterPluginProperties(List<UIPluginProperty> props, String formatId) {
        List<UIPluginProperty> result = new ArrayList<UIPluginProperty>();
        //Format id use the framework format id.
        String format = EpgFormatUtil.getFrameworkFormat(formatId);
        for (UIPluginProperty prop : props) {
            if (format.equals(prop.getFormat())) {
                result.add(prop);
            }
        }
        return result;
    }

    /**
     * Collects the distinct format tags. Duplicates collapse, and a null tag appears once.
     */
    private static Set<String> getFormatIds(List<UIPluginProperty> props) {
        Set<String> ids = new HashSet<String>();
        for (UIPluginProperty prop : props) {
            ids.add(prop.getFormat());
        }
        return ids;
    }

    /**
     * The task's settings are replaced with a new set. Each UI map is serialized back to JSON, and
     * a null or empty UI map gives an empty set.
     */
    private static void convertTaskSettingsToEntity(UITask uiTask, Task task) {
        Set<TaskSetting> set = new HashSet<TaskSetting>();
        if (uiTask.getTaskSettings() != null && !uiTask.getTaskSettings().isEmpty()) {
            for (UITaskSetting ts : uiTask.getTaskSettings().values()) {
                TaskSetting setting = new TaskSetting();
                setting.setId(ts.getId());
                setting.setTask(task);
                setting.setKey(ts.getKey());
                setting.setSetting(JsonUtil.parseMapToJson(ts.getSetting()));

                set.add(setting);
            }
        }
        task.setTaskSettings(set);
    }
 
    /**
     * Keys by property name, and a later duplicate name overwrites the earlier one. A null list
     * gives an empty map.
     */
    private static Map<String, UIPluginProperty> convertPropertiesListToMap(List<UIPluginProperty> list) {
        Map<String, UIPluginProperty> m = new HashMap<String, UIPluginProperty>();
        if (list != null) {
            for (UIPluginProperty e : list) {
                m.put(e.getPropertyName(), e);
            }
        }
        return m;
    }

    /**
     * Get UIPluginProperty list with value in task and default value in
     * plugin, all tagged with the given format.
     * 
     * @param task
     * @param pluginPropertyList
     * @param format
     * @return
     */
    public static List<UIPluginProperty> getUIPluginProperty(Task task, List<PluginProperty> pluginPropertyList,
            String format) {
        // One entry is made per plugin-defined property, in plugin order. The value comes from the
        // task's stored values, with the plugin default as fallback. A blank label is replaced by
        // the property name; for example, label "  " with name "timeout" shows "timeout". A blank
        // tooltip becomes "".
        List<UIPluginProperty> result = new ArrayList<UIPluginProperty>();

        List<PluginPropertyValue> taskProps = task.getPluginPropertyValues();
        for (PluginProperty pluginProperty : pluginPropertyList) {
            UIPluginProperty uiPluginProperty = new UIPluginProperty();

            uiPluginProperty.setFormat(format);

            String propName = pluginProperty.getName();
            uiPluginProperty.setPropertyName(propName);

            uiPluginProperty.setPropertyDefaultValue(pluginProperty.getDefaultValue());
            uiPluginProperty.setPropertyValue(PluginUtil.getTaskPluginPropertyValue(taskProps, propName,
                    pluginProperty.getDefaultValue()));

            boolean isLabelEmpty = StringUtils.isBlank(pluginProperty.getUiLabel());
            uiPluginProperty.setUiLabel(isLabelEmpty ? uiPluginProperty.getPropertyName() : pluginProperty.getUiLabel());
            uiPluginProperty.setUiToolTip(StringUtils.isBlank(pluginProperty.getUiToolTip()) ? ""
                    : pluginProperty.getUiToolTip());

            result.add(uiPluginProperty);
        }
        return result;
    }

    /**
     * Create UIPublisherTask from Task
     * @param publisher
     * @return
     */
    public static UIPublisherTask createPublisherTask(Task publisher) {
        // Copies only id, uuid and name, enough to refer to the publisher task.
        UIPublisherTask uiPublisher = new UIPublisherTask();
        uiPublisher.setId(publisher.getId());
        uiPublisher.setUuid(publisher.getUuid());
        uiPublisher.setName(publisher.getName());
        return uiPublisher;
    }
    
    /**
     * Create UIProviderTask from Task
     * @param provider
     * @return
     */
    public static UIProviderTask createProviderTask(Task provider) {
        // Copies only id, uuid and name, enough to refer to the provider task.
        UIProviderTask uiProvider = new UIProviderTask();
        uiProvider.setId(provider.getId());
        uiProvider.setUuid(provider.getUuid());
        uiProvider.setName(provider.getName());
        return uiProvider;
    }

    /**
     * Construct provider task list
     * @param uiProviders
     * @param taskManager
     */
    public static List<ProviderTask> getProviderTaskList(List<UIProviderTask> uiProviders, ITaskManager taskManager) {
        // Each entry is reloaded from taskManager by id, in input order. A stored task that is not
        // a ProviderTask throws ClassCastException.
        List<ProviderTask> providerTasks = new ArrayList<ProviderTask>();
        for (UIProviderTask uiProvider : uiProviders) {
            Task task = taskManager.getTask(uiProvider.getId());
            ProviderTask providerTask = (ProviderTask) task;
            providerTasks.add(providerTask);
        }
        return providerTasks;
    }
    
    /**
     * Same as getProviderTaskList for publishers. A stored task that is not a PublisherTask throws
     * ClassCastException.
     */
    public static List<PublisherTask> getPublisherList(List<UIPublisherTask> uiPublishers, ITaskManager taskManager) {
        List<PublisherTask> publisherTasks = new ArrayList<PublisherTask>();
        for (UIPublisherTask uiPublisher : uiPublishers) {
            Task task = taskManager.getTask(uiPublisher.getId());
            PublisherTask publisherTask = (PublisherTask) task;
            publisherTasks.add(publisherTask);
        }
        return publisherTasks;
    }

    /**
     * Check if the task is following tasks
     * @param task: the task to be checking
     * @param providerTasks: provider task list to be checking
     * @return
     */
	public static boolean isFollowingTask(Task task, List<Task> providerTasks) {
		// Returns true at the first task whose following setting lists this task's uuid. The key
		// is "FollowingExport" for export tasks and "FollowingIngestion" otherwise, and is used
		// both as the setting key and as the entry inside its JSON. Example: an export task with
		// {"FollowingExport":["u1","u2"]} matches a task whose uuid is "u2". Every candidate's
		// settings are parsed again on each call.
		for(Task t:providerTasks){
			Set<TaskSetting> c = t.getTaskSettings();
			if(null != c && !CollectionUtils.isEmpty(c)){
				//only check the corresponding FollowingExport or FollowingIngestion setting
				String followingSettingKey = t.isExportTask() ? "FollowingExport" : "FollowingIngestion";
				UITaskSetting taskSetting = convertTaskSettings(t).get(followingSettingKey);
				if(null != taskSetting && !CollectionUtils.isEmpty(taskSetting.getSetting())
						&& ((List) taskSetting.getSetting().get(followingSettingKey)).contains(task.getUuid()))
					return true;
			}
		}
		// No candidate lists the task, or the candidate list is empty.
		return false;
	}
}
