/*
 * Turns incoming partner records, each carrying its tasks, into Partner entities: a Provider or a
 * Publisher, each with Task, endpoint, task setting and plugin property value children. Validation
 * problems do not stop conversion; they are appended to an errorMsg list that lives on the
 * instance, which the caller reads afterwards through getErrorMsg. Softer problems go into a
 * warnings list the caller passes in. Before converting, the code gathers every known uuid (from
 * the incoming records and from the partner and task managers) so that task settings can be
 * checked for references to partners or tasks that exist. All three managers must be injected
 * through the setters before the public convert methods are called.
 */
package com.ericsson.cms.epgmgmt.data;

import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.PluginPropertyEntity;
import com.ericsson.cms.epgmgmt.entity.PluginPropertyValue;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.Publisher;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.TaskSetting;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.service.IEPGMetadataManager;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class PartnerVOConverter {
    private IEPGMetadataManager epgMetadataManager;
    private ITaskManager taskManager;
    private IPartnerManager partnerManager;

    /**
     * Shared by every validation step and never cleared, so one converter instance collects errors
     * across all calls; getErrorMsg hands back this same list, not a copy.
     */
    private final List<String> errorMsg = new ArrayList<String>();

    private static Logger logger = LoggerFactory.getLogger(PartnerVOConverter.class);

    public PartnerVOConverter() {

    }

    /**
     * Validates and converts every partner in the list, appending each result even when errors
     * were recorded for it, so the caller must check getErrorMsg before using the output.
     */
    public List<Partner> getPartner(PartnerList partnerVO, List<String> warnings) {
        if (partnerVO == null || CollectionUtils.isEmpty(partnerVO.getPartner())) {
            errorMsg.add("Partner record can not be empty");
            // Gives null rather than an empty list; the error text above is the only sign of why.
            return null;
        }
        List<Partner> partners = new ArrayList<Partner>();
        // Uuids from the same request come first, so a task setting may refer to a partner or task
        // created in the same batch, for example a SubscribeTo naming a sibling task that is not
        // stored yet.
        List<String> uuids = getUuids(partnerVO);
        uuids.addAll(partnerManager.getPartnerUuids());
        uuids.addAll(taskManager.getTaskUuids());
        for (PartnerVO pvo : partnerVO.getPartner()) {
            partners.add(convertToPartner(pvo, uuids, warnings));
        }
        return partners;
    }

    private List<String> getUuids(PartnerList partnerList) {
        List<String> uuids = Lists.newArrayList();
        if (partnerList.getPartner() == null) {
            return uuids;
        }
        for (PartnerVO p : partnerList.getPartner()) {
            uuids.addAll(getUuids(p));
        }
        return uuids;
    }

    private Partner convertToPartner(PartnerVO p, List<String> uuids, List<String> warnings) {
        return convertToPartner(p, uuids, warnings, true);
    }

    /**
     * Each check only records a message and moves on; the entity is built whatever errors were
     * found.
     */
    private Partner convertToPartner(PartnerVO p, List<String> uuids, List<String> warnings, boolean requireUuid) {
        if (requireUuid && StringUtils.isBlank(p.getUuid())) {
            errorMsg.add(String.format("Partner[Name: %s] ID can not be empty. ", p.getName()));
        }
        if (StringUtils.isBlank(p.getName())) {
            errorMsg.add(String.format("Partner[ID:%s] name can not be empty. ", p.getUuid()));
        }
        // The length is checked on the raw name, before trimming: a 50-character name with one
        // space on each side is 52 long and fails, even though the stored, trimmed name would be
        // 50.
        if (p.getName() != null && p.getName().length() > 50) {
            errorMsg.add(String.format("Partner[ID:%s, NAME:%s] name is too long. Max length is 50", p.getUuid(), p.getName()));
        }
        if (p.getPartnerType() == null) {
            errorMsg.add(String.format("Partner[ID:%s] partnerType must be Provider or Receiver", p.getUuid()));
        }
        // A null partnerType has already logged an error above, yet it still yields a Publisher
        // here, because only Provider takes the first branch.
        Partner o = p.getPartnerType() == PartnerTypeEnum.Provider ? new Provider() : new Publisher();
        o.setActive(p.isActive());
        o.setContact(normationString(p.getContact()));
        o.setEmail(normationString(p.getEmail()));
        o.setId(p.getId());
        o.setUuid(p.getUuid());
        o.setName(normationString(p.getName()));
        o.setPartnerType(p.getPartnerType());
        // Each task gets this new entity as its partner back-reference, so the partner must be
        // built before its tasks are converted.
        o.setTasks(convertToTask(o, p.getTasks(), uuids, warnings));
        o.setAlert(p.isReceiveWarning());
        o.setSetting(p.getSetting());
        return o;
    }

    public Partner convertToPartner(PartnerVO pv, List<String> warnings) {
        return convertToPartner(pv, warnings, true);
    }

    /**
     * Passing false skips only the blank-uuid check on the partner; task uuids are still required
     * in convertToTask.
     */
    public Partner convertToPartner(PartnerVO pv, List<String> warnings, boolean requestUuid) {
        List<String> uuids = getUuids(pv);
        uuids.addAll(partnerManager.getPartnerUuids());
        uuids.addAll(taskManager.getTaskUuids());
        return convertToPartner(pv, uuids, warnings, requestUuid);
    }

    /**
     * Gathers the partner's uuid and its tasks' uuids, leaving out blank ones so that an empty
     * string never counts as a known reference.
     */
    private List<String> getUuids(PartnerVO pv) {
        List<String> uuids = Lists.newArrayList();
        if (StringUtils.isNotBlank(pv.getUuid())) {
            uuids.add(pv.getUuid());
        }
        if (pv.getTasks() == null) {
            return uuids;
        }
        for (TaskVO t : pv.getTasks()) {
            if (StringUtils.isNotBlank(t.getUuid())) {
                uuids.add(t.getUuid());
            }
        }
        return uuids;
    }

    /**
     * Gives null, not an empty set, when no tasks are supplied. For each task all validation runs
     * before the Task is built, and the pruning of plugin property values happens before they are
     * copied onto the Task.
     */
    private Set<Task> convertToTask(Partner partner, List<TaskVO> taskVOs, List<String> uuids, List<String> warnings) {
        if (CollectionUtils.isEmpty(taskVOs)) {
            return null;
        }
        Set<Task> tasks = new HashSet<Task>();
        for (TaskVO tvo : taskVOs) {
            if (StringUtils.isBlank(tvo.getUuid())) {
                errorMsg.add(String.format("Task[Name: %s] ID can not be empty. ", tvo.getName()));
            }
            if (StringUtils.isBlank(tvo.getName())) {
                errorMsg.add(String.format("Task[ID:%s] name can not be empty. ", tvo.getUuid()));
            }
            if (tvo.getName() != null && tvo.getName().length() > 50) {
                errorMsg.add(String.format("Task[ID:%s, NAME:%s] name is too long. Max length is 50", tvo.getUuid(), tvo.getName()));
            }
            validateTaskSetting(tvo.getTaskSettings());
            // The normalize step works on the TaskVO's own list and returns that list, so removing
            // unknown properties here also prunes what is copied to the task further down.
            warnings.addAll(validateAndRemoveTaskPluginPropertyValue(normationPluginPropertyValue(tvo.getPluginPropertyValues())));
            validateEndpoint(tvo);
            Task task = new Task();
            task.setEnabled(tvo.isEnabled());
            task.setId(tvo.getId());
            task.setUuid(tvo.getUuid());
            task.setName(normationString(tvo.getName()));
            task.setPartner(partner);
            task.setSendEmail(tvo.isSendEmail());
            task.setTriggerType(tvo.getTriggerType());
            task.setTriggerValue(normationString(tvo.getTriggerValue()));
            task.setType(tvo.getType());
            convertEndpoints(tvo, task);
            task.setFormatName(normationString(tvo.getFormatName()));
            // Like validateTaskSetting, this accepts a null set.
            task.setTaskSettings(normalizationTaskSetting(tvo.getTaskSettings(), uuids));
            task.setPluginPropertyValues(normationPluginPropertyValue(tvo.getPluginPropertyValues()));
            tasks.add(task);
        }
        return tasks;
    }

    /**
     * A single endpoint takes precedence, and the endpoint list is used only when it is absent.
     * bindEndpointTask runs last, after every endpoint and the backup are set.
     */
    private void convertEndpoints(TaskVO tvo, Task task) {
        if (tvo.getEndpoint() != null) {
            task.setEndpoint(normationEndpoint(tvo.getEndpoint()));
        } else {
            for (Endpoint ep : tvo.getEndpoints()) {
                task.addEndpoint(normationEndpoint(ep));
            }
        }
        if (tvo.getBackupEndpoint() != null) {
            task.setBackupEndpoint(normationEndpoint(tvo.getBackupEndpoint()));
        }
        task.bindEndpointTask();
    }

    /**
     * Trims values and the fields of nested plugin properties in place, and returns the same list,
     * or null when the list is empty.
     */
    private List<PluginPropertyValue> normationPluginPropertyValue(List<PluginPropertyValue> pluginPropertyValues) {
        if (CollectionUtils.isEmpty(pluginPropertyValues)) {
            return null;
        }
        for (PluginPropertyValue ppv : pluginPropertyValues) {
            ppv.setValue(normationString(ppv.getValue()));
            // a missing plugin property is reported later by validateAndRemoveTaskPluginPropertyValue
            if (ppv.getPluginProperty() == null) {
                continue;
            }
            ppv.getPluginProperty().setId(normationString(ppv.getPluginProperty().getId()));
            ppv.getPluginProperty().setPropertyDefaultValue(normationString(ppv.getPluginProperty().getPropertyDefaultValue()));
            ppv.getPluginProperty().setPropertyName(normationString(ppv.getPluginProperty().getPropertyName()));
        }
        return pluginPropertyValues;
    }

    /**
     * Normalizes first, so the reference checks parse the trimmed JSON. Each check acts only when
     * the key matches its own name, so at most one of them applies to a setting.
     */
    private Set<TaskSetting> normalizationTaskSetting(Set<TaskSetting> taskSettings, List<String> uuids) {
        if (taskSettings == null) {
            return null;
        }
        for (TaskSetting ts : taskSettings) {
            ts.setKey(normationString(ts.getKey()));
            String str = normationString(ts.getSetting());
            checkProviderInclude(ts.getKey(), str, uuids);
            checkSubscribeTo(ts.getKey(), str, uuids);
            checkFollowing(ts.getKey(), "FollowingIngestion", str, uuids);
            checkFollowing(ts.getKey(), "FollowingExport", str, uuids);
            ts.setSetting(str);
        }
        return taskSettings;
    }

    /**
     * Only the first Provider-Include entry is looked up: for {"Provider-Include":["p1","p2"]}
     * only p1 must be known.
     */
    private void checkProviderInclude(String key, String str, List<String> uuids) {
        if (StringUtils.equals("PublishFilters", key)) {
            Map<String, List<String>> m = JsonUtil.parseJsonToListMap(str);
            List<String> l = m.get("Provider-Include");
            if (l != null && !l.isEmpty() && !uuids.contains(l.get(0))) {
                errorMsg.add(String.format("Partner[%s] does not exists", l.get(0)));
            }
        }
    }

    private void checkSubscribeTo(String key, String str, List<String> uuids) {
        if (StringUtils.equals("SubscribeTo", key)) {
            Map<String, String> m = JsonUtil.parseJsonToStringMap(str);
            String taskId = m.get("SubscribeTo");
            if (!uuids.contains(taskId)) {
                errorMsg.add(String.format("Task[%s] does not exists", taskId));
            }
        }
    }

    /**
     * Shared by FollowingIngestion and FollowingExport. Every listed task id must be known, and
     * each missing id adds its own error; when the key is absent from the JSON, nothing is
     * checked.
     */
    private void checkFollowing(String key, String targetKey, String str, List<String> uuids) {
        if (StringUtils.equals(targetKey, key)) {
            Map<String, List<String>> m = JsonUtil.parseJsonToListMap(str);
            List<String> taskIds = m.get(targetKey);
            if (taskIds == null) {
                return;
            }
            for (String taskId : taskIds) {
                if (!uuids.contains(taskId)) {
                    errorMsg.add(String.format("Task[%s] does not exists", taskId));
                }
            }
        }
    }

    /**
     * Syncs the endpoint's fields into its setting map first, then trims the individual fields in
     * place on the same object it returns.
     */
    private Endpoint normationEndpoint(Endpoint endpoint) {
        endpoint.syncFieldToSettingMap();
        endpoint.setDoneFile(normationString(endpoint.getDoneFile()));
        endpoint.setFileName(normationString(endpoint.getFileName()));
        endpoint.setFileNameMatcher(normationString(endpoint.getFileNameMatcher()));
        endpoint.setFolder(normationString(endpoint.getFolder()));
        endpoint.setPassword(normationString(endpoint.getPassword()));
        endpoint.setServerIp(normationString(endpoint.getServerIp()));
        return endpoint;
    }

    /**
     * Checks in order: no endpoint at all, then an ingest task with more than one listed endpoint,
     * then each listed endpoint. The single getEndpoint value is never checked field by field
     * here.
     */
    private void validateEndpoint(TaskVO task) {
        List<Endpoint> endpoints = task.getEndpoints();
        if (endpoints.isEmpty() && task.getEndpoint() == null) {
            errorMsg.add(String.format("Task[ID:%s, Name:%s] EndPoint can not be empty. ", task.getUuid(), task.getName()));
            return;
        }
        // An ingest task with two listed endpoints records this one error and returns, so neither
        // endpoint's own fields are checked.
        if (task.isIngestTask() && endpoints.size() > 1) {
            errorMsg.add(String.format("Task[ID:%s, Name:%s] There are more than one Ingest Channel/Endpoint in a ingestion task. ", task.getUuid(), task.getName()));
            return;
        }
        for (Endpoint endpoint : endpoints) {
            validateEndpoint(task, endpoint);
        }
    }

    private void validateEndpoint(TaskVO task, Endpoint endpoint) {
        if (endpoint == null) {
            errorMsg.add(String.format("Task[ID:%s, Name:%s] EndPoint can not be empty. ", task.getUuid(), task.getName()));
            return;
        }
        endpoint.syncFieldToSettingMap();
        if (endpoint.getEndpointType() == null) {
            errorMsg.add(String.format("Endpoint[ID:%s] Endpoint Type can not be empty. ", endpoint.getId()));
        }
        if (endpoint.getEndpointFeatureType() == null) {
            errorMsg.add(String.format("Endpoint[ID:%s] EndPoint Feature Type can not be empty. ", endpoint.getId()));
        }
        if (endpoint.getFeatureCode() == null) {
            errorMsg.add(String.format("Endpoint[ID:%s] Feature Code can not be empty. ", endpoint.getId()));
        }
        String validateResut = endpoint.validateRetrySetting();
        if (validateResut != null) {
            errorMsg.add(validateResut);
        }
    }

    /**
     * Limits are checked on the raw, untrimmed values: key at most 100 characters, setting at most
     * 2000.
     */
    private void validateTaskSetting(Set<TaskSetting> taskSettings) {
        if (CollectionUtils.isEmpty(taskSettings)) {
            return;
        }
        for (TaskSetting ts : taskSettings) {
            if (StringUtils.isBlank(ts.getKey())) {
                errorMsg.add(String.format("TaskSetting[ID:%s] key can not be empty. ", ts.getId()));
            }
            if (ts.getKey() != null && ts.getKey().length() > 100) {
                errorMsg.add(String.format("TaskSetting[ID:%s] key is too long. Max length is 100", ts.getId()));
            }
            if (ts.getSetting() != null && ts.getSetting().length() > 2000) {
                errorMsg.add(String.format("TaskSetting[ID:%s] setting is too long. Max length is 2000", ts.getId()));
            }
        }
    }

    /**
     * A value with no plugin property id is reported as an error and kept. One whose id matches no
     * stored PluginPropertyEntity is logged, returned as a warning and removed from the list it
     * came from.
     */
    private List<String> validateAndRemoveTaskPluginPropertyValue(List<PluginPropertyValue> ppvs) {
        List<String> warnings = new ArrayList<String>();
        if (CollectionUtils.isEmpty(ppvs)) {
            return warnings;
        }
        Iterator<PluginPropertyValue> iterator = ppvs.iterator();
        while (iterator.hasNext()) {
            PluginPropertyValue ppv = iterator.next();
            if (ppv.getPluginProperty() == null || ppv.getPluginProperty().getId() == null) {
                errorMsg.add(String.format("Task PluginPropertyValue[ID:%s] pluginPropertyId can not be empty. ", ppv.getId()));
                continue;
            }
            String ppId = ppv.getPluginProperty().getId();
            PluginPropertyEntity ppe = epgMetadataManager.getPluginPropertyEntity(ppId);
            if (ppe == null) {
                String warn = String.format("Task PluginPropertyValue[Task PluginPropertyValueId:%s] can not find a EpgFormat PluginProperty ID is \"%s\". Remove this PluginPropertyValue.", ppv.getId(), ppId);
                logger.warn(warn);
                warnings.add(warn);
                iterator.remove();
            }
        }
        return warnings;
    }

    public List<String> getErrorMsg() {
        return errorMsg;
    }

    public void setEpgMetadataManager(IEPGMetadataManager epgMetadataManager) {
        this.epgMetadataManager = epgMetadataManager;
    }

    /**
     * Removes only line-feed characters, then trims the ends: " a\nb \n" becomes " ab " and then
     * "ab". Null stays null.
     */
    private String normationString(String str) {
        if (str == null) {
            return null;
        }
        return str.replaceAll("\n", "").trim();
    }

    public void setTaskManager(ITaskManager taskManager) {
        this.taskManager = taskManager;
    }

    public void setPartnerManager(IPartnerManager partnerManager) {
        this.partnerManager = partnerManager;
    }
}
