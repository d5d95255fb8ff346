/*
 * Stores and queries tasks, their key/JSON settings, endpoints and plugin property values through
 * a transaction-scoped JPA entity manager, with Spring transactions around most public calls.
 * Links between tasks exist only as JSON text in settings under the keys "SubscribeTo",
 * "FollowingIngestion" and "PublishFilters". Subscriber lookups and removals therefore compare the
 * stored text exactly, while provider lookups match a text pattern. Several methods change
 * settings just by mutating entities loaded in the current transaction, relying on the flush at
 * commit. Deleting an ingest task first clears other tasks' references to it, then removes its
 * endpoint, then the task.
 */
package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.PluginPropertyValue;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.TaskSetting;
import com.ericsson.cms.epgmgmt.entity.enumeration.EPGPluginTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTriggerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;
import com.ericsson.epgmgr.plugin.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.EntityNotFoundException;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.Query;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

public class TaskManager
        implements ITaskManager {

    private static Logger logger = Logger.getLogger(TaskManager.class);

    /**
     * Transaction-scoped, so each transactional call sees a fresh persistence context, and
     * entities returned to callers are detached once that call ends.
     */
    @PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
    private EntityManager entityManager;

    /**
     * Clears the ids of the task, its endpoint, its settings and its plugin values so that persist
     * treats them as new rows even when the caller copied them from an existing task. Only the
     * endpoint and the task are persisted directly here.
     */
    @Transactional
    public Task createTask(Task t, long endpointDetailId, String formatName) {
        t.setFormatName(formatName);
        t.setCreatedDate(new java.util.Date());
        // The task must carry an endpoint; a null one throws NullPointerException here.
        t.getEndpoint().setId(null);

        setTaskSettingIdToNull(t.getTaskSettings());
        t.setId(null);

        setPluginPropertyValueIdToNull(t.getPluginPropertyValues());

        // The endpoint is persisted before the task, so the task refers to an already managed
        // endpoint when it is persisted.
        entityManager.persist(t.getEndpoint());
        entityManager.persist(t);

        return t;
    }

    /**
     * A null or empty list returns without any change.
     */
    private void setPluginPropertyValueIdToNull(List<PluginPropertyValue> ppvs) {
        if (CollectionUtils.isEmpty(ppvs)) {
            return;
        }

        for (PluginPropertyValue ppv : ppvs) {
            ppv.setId(null);
        }
    }

    /**
     * A null or empty set returns without any change.
     */
    private void setTaskSettingIdToNull(Set<TaskSetting> tss) {
        if (CollectionUtils.isEmpty(tss)) {
            return;
        }

        for (TaskSetting ts : tss) {
            ts.setId(null);
        }
    }

    /**
     * Unlike the overload above, no ids are cleared, so the caller must pass an entity that is not
     * yet stored.
     */
    @Transactional
    public Task createTask(Task t) {
        entityManager.persist(t);
        return t;
    }

    /**
     * Returns the caller's own instance, not the managed copy that merge produces, so later
     * changes to it are not tracked.
     */
    @Transactional
    public Task updateTaskSelfInfo(Task task) {
        // update the task info
        entityManager.merge(task);
        return task;
    }

    /**
     * Reconciles the stored task with the incoming one. The stored plugin value list is emptied,
     * refilled with the incoming values and set back on the incoming task, so the merge sees the
     * list instance already held by the stored task. Each incoming setting is merged, and stored
     * settings missing from the merged set are deleted. The created date is kept from the database
     * and the update date is refreshed. Returns the managed result of merge.
     */
    @Transactional
    public Task updateTask(Task task) {

        // The id must exist. find returns null otherwise, and the next line then throws
        // NullPointerException.
        Task taskInDb = entityManager.find(Task.class, task.getId());

        List<PluginPropertyValue> taskPluginValues = taskInDb.getPluginPropertyValues();
        if (taskPluginValues != null) {
            taskPluginValues.clear();
            if (task.getPluginPropertyValues() != null) {
                taskPluginValues.addAll(task.getPluginPropertyValues());
            }
            task.setPluginPropertyValues(taskPluginValues);
        }

        // prepare the settings list(update database item to value from UI)
        Set<TaskSetting> settings = new HashSet<TaskSetting>();
        // The incoming settings set must not be null. merge returns the instance already managed
        // for an existing id, so these are the same objects held in taskInDb's settings.
        for (TaskSetting entry : task.getTaskSettings()) {
            settings.add(entityManager.merge(entry));
        }

        // update endpoint
        if (task.getEndpoint() != null) {
            entityManager.merge(task.getEndpoint());
        }

        Iterator<TaskSetting> iter = taskInDb.getTaskSettings().iterator();
        while (iter.hasNext()) {
            TaskSetting setting = iter.next();
            // Identity works because of the shared persistence context. With stored settings 1, 2
            // and 3 and incoming settings 1 and 3, only setting 2 is not in the set and gets
            // removed.
            if (!settings.contains(setting)) {
                entityManager.remove(setting);
                // Removing it through the iterator keeps the stored collection in step with the
                // deleted row and avoids ConcurrentModificationException.
                iter.remove();
            }
        }

        // The incoming set is replaced with the managed copies, so the final merge links the task
        // to managed settings rather than the detached ones.
        task.getTaskSettings().clear();
        task.getTaskSettings().addAll(settings);

        task.setUpdateDate(new java.util.Date());
        task.setCreatedDate(taskInDb.getCreatedDate());
        Task t = entityManager.merge(task);

        return t;
    }

    @Override
    @Transactional(readOnly = true)
    public Task getTask(long id) {
        // Returns null when no task has this id.
        Task task = entityManager.find(Task.class, id);
        return task;
    }

    @Override
    @SuppressWarnings("unchecked")
    @Transactional(readOnly = true)
    public List<Task> getTasks() {
        List<Task> tasks = (List<Task>) entityManager.createNamedQuery("Task.findAll").getResultList();
        return tasks;
    }

    @SuppressWarnings("unchecked")
    @Transactional(readOnly = true)
    public List<Task> getIngestTasks() {
        List<Task> tasks = (List<Task>) entityManager.createNamedQuery("Task.findAllIngest").getResultList();
        return tasks;
    }

    @SuppressWarnings("unchecked")
    @Transactional(readOnly = true)
    public List<Task> getExportTasks() {
        List<Task> tasks = (List<Task>) entityManager.createNamedQuery("Task.findAllExport").getResultList();
        return tasks;
    }

    /**
     * Get all the tasks of specific partner
     *
     * @param partnerId
     *            partner ID
     * @return task list
     */
    @SuppressWarnings("unchecked")
    @Transactional(readOnly = true)
    public List<Task> getTasksForPartner(long partnerId) {

        Query q = entityManager.createNamedQuery("Task.findAllForPartner");
        q.setParameter("partnerId", partnerId);
        List<Task> tasks = (List<Task>) q.getResultList();
        return tasks;
    }

    /**
     * getReference returns a proxy. A missing id throws EntityNotFoundException when the proxy is
     * first used. The proxy is already managed, so the change is written at commit.
     */
    @Transactional
    @SuppressWarnings("unchecked")
    public void activateTask(long id, Boolean isActivate) {
        Task t = entityManager.getReference(Task.class, id);
        t.setEnabled(isActivate);

        entityManager.merge(t);
    }

    /**
     * A missing id surfaces as EntityNotFoundException when getType() loads the proxy. It is
     * caught and logged, so deleting an absent task does nothing.
     */
    @Transactional
    public void deleteTask(long id) {
        try {
            Task task = entityManager.getReference(Task.class, id);
            // Only ingest tasks can be subscribed to or followed, so only they need their
            // references cleared from other tasks first.
            if (task.getType() == TaskTypeEnum.INGEST) {
                // remove subscriber when ingest task is removed
                removeSubscribers(id);
                removeTaskIdFromFollowIngestionList(id);
            }
            if (task.getEndpoint() != null) {
                entityManager.remove(task.getEndpoint());
            }
            entityManager.remove(task);
        }
        catch (EntityNotFoundException e) {
            // swallow the exception
            logger.info("Try to delete a non-existing Task with ID[" + id + "]");
        }

    }

    /**
     * Walks every non-export task. It strips this id from the task's FollowingIngestion list and
     * rewrites the setting as JSON holding only that key. For example, with
     * {"FollowingIngestion":["5","7"]}, deleting task 5 leaves {"FollowingIngestion":["7"]}. The
     * settings are managed in the caller's transaction, so the change is saved at commit.
     */
    private void removeTaskIdFromFollowIngestionList(long id) {
        List<Task> tasks = getTasks();
        for (Task task : tasks) {
            if (task.getType() == TaskTypeEnum.EXPORT) {
                continue;
            }
            TaskSetting ts = getFollowingIngestionTaskSetting(task);
            if (ts == null) {
                continue;
            }
            // Assumes the JSON holds the FollowingIngestion key. A missing key makes the contains
            // call below throw NullPointerException.
            List<String> followingIngestionIdList = JsonUtil.parseJsonToListMap(ts.getSetting()).get(
                    "FollowingIngestion");
            if (followingIngestionIdList.contains(String.valueOf(id))) {
                // List.remove(Object) drops only the first matching entry.
                followingIngestionIdList.remove(String.valueOf(id));
                Map<String, Object> settingMap = new HashMap<String, Object>();
                settingMap.put("FollowingIngestion", followingIngestionIdList);
                ts.setSetting(JsonUtil.parseMapToJson(settingMap));
            }
        }
    }

    /**
     * Returns the first setting whose key is FollowingIngestion, or null if the task has none.
     */
    private TaskSetting getFollowingIngestionTaskSetting(Task task) {
        for (TaskSetting ts : task.getTaskSettings()) {
            if (ts.getKey().equals("FollowingIngestion")) {
                return ts;
            }
        }
        return null;
    }

    /**
     * Resolves the ingest task that a manually triggered export task subscribes to. It returns
     * null when there is no such setting, the JSON is empty, the id is blank or the id is not a
     * number. More than one matching setting raises NonUniqueResultException, which is not caught
     * here.
     */
    @Transactional
    public Task getSubscribedTask(long exportTaskId) {
        // select the SubscribeTo setting of the manually triggered export task

        Query q = entityManager
                .createQuery("select  s from TaskSetting s join s.task t where t.id=:TASK_ID and t.triggerType = :TRIG_TYPE and s.key=:KEY");
        q.setParameter("KEY", "SubscribeTo");
        q.setParameter("TASK_ID", exportTaskId);
        q.setParameter("TRIG_TYPE", TaskTriggerTypeEnum.MANUAL);
        try {
            TaskSetting taskSetting = (TaskSetting) q.getSingleResult();

            Map<String, Object> setting = JsonUtil.parseJsonToMap(taskSetting.getSetting());
            if (setting == null) {
                return null;
            }
            String taskId = (String) setting.get("SubscribeTo");
            if (!StringUtils.isNotBlank(taskId)) {
                return null;
            }

            return getTask(Long.parseLong(taskId));
        }
        catch (NoResultException ex) {
            return null;
        }
        catch (NumberFormatException ex) {
            logger.error("The tasksetting SubscribeTo is not a number: taskId" + exportTaskId, ex);
            return null;
        }
    }

    /**
     * The task must exist. getTask returns null for an unknown id, and getPartner then throws
     * NullPointerException.
     */
    @Transactional
    public Partner getPartnerByTaskId(long taskId) {
        return this.getTask(taskId).getPartner();
    }

    /**
     * export tasks will all subscribe or unsubscribe this provider ingest task
     *
     * @param exportTaskIds
     * @param ingestTask
     */
    @Transactional
    public void setSubscriber(long[] exportTaskIds, Task ingestTask) {
        List<Task> oldSubscribers = this.getSubscribers(ingestTask);

        for (long exportTaskId : exportTaskIds) {
            Task task = this.getTask(exportTaskId);

            if (task != null) {
                // the task is one of old subscribers
                // remove from the old subscirber list
                oldSubscribers.remove(task);
                // add the new task to a tasksetting(if it is not a old subscriber)
                // or directly replace that tasksetting(if it is a old subscriber)
                TaskSetting ts = this.getSubscribeSetting(task);
                if (ts != null) {
                    ts.setSetting(getSubscribeSetting(ingestTask.getId()));
                }
                else {
                    ts = new TaskSetting("SubscribeTo", this.getSubscribeSetting(ingestTask.getId()), task);
                    entityManager.persist(ts);
                    // The new setting is added to the task's collection so that the in-memory task
                    // reflects the new row.
                    task.getTaskSettings().add(ts);
                }
            }
        }

        // now remove the tasksetting of old subscribers
        for (Task task : oldSubscribers) {
            // These tasks were found by their SubscribeTo setting, so the lookup returns that
            // setting.
            entityManager.remove(getSubscribeSetting(task));
        }
    }

    /**
     * Returns the first setting with key SubscribeTo, or null when the task has none.
     */
    private TaskSetting getSubscribeSetting(Task task) {
        // find subscribeTo key of setting
        for (TaskSetting ts : task.getTaskSettings()) {
            if (ts.getKey().equals("SubscribeTo")) {
                return ts;
            }
        }
        // do not find
        return null;
    }

    /**
     * This exact text must match the literals in removeSubscribers and getSubscribers, because
     * those queries compare stored settings for equality. For id 42 it yields
     * {"SubscribeTo":"42"}.
     */
    private String getSubscribeSetting(long taskId) {
        // get subscribeTo key of setting, such as {"SubscribeTo":"123"}
        return "{\"SubscribeTo\":\"" + taskId + "\"}";
    }

    /**
     * Deletes every SubscribeTo setting whose stored text equals the JSON for this ingest id. Text
     * that differs in spacing or quoting is not matched.
     */
    private void removeSubscribers(long ingestTaskId) {
        Query query = entityManager
                .createQuery("select s from TaskSetting s where s.key=:KEY and s.setting = :SETTING");
        query.setParameter("KEY", "SubscribeTo");
        query.setParameter("SETTING", "{\"SubscribeTo\":\"" + ingestTaskId + "\"}");
        List<TaskSetting> taskSettings = query.getResultList();
        for (TaskSetting ts : taskSettings) {
            entityManager.remove(ts);
        }
    }

    /**
     * An inactive format yields an empty list. A Provider format selects ingest tasks and any
     * other type selects export tasks. Tasks are then filtered in memory by type and exact format
     * name.
     */
    @SuppressWarnings("unchecked")
    @Transactional
    public List<Task> getTaskByFormat(EpgFormat epgFormat) {
        if (!epgFormat.isActive()) {
            return new ArrayList<Task>();
        }
        List<Task> tasks = getTasks();
        List<Task> tasksWithFormat = new ArrayList<Task>();
        TaskTypeEnum type = epgFormat.getType().equals(EPGPluginTypeEnum.Provider.toString()) ? TaskTypeEnum.INGEST
                : TaskTypeEnum.EXPORT;
        for (Task task : tasks) {
            if (task.getType().equals(type) && task.getFormatName().equals(epgFormat.getFormatName())) {
                tasksWithFormat.add(task);
            }
        }
        return tasksWithFormat;
    }

    /**
     * The set removes duplicate partners when several tasks share one. The result is a fixed-size
     * list in no set order, so calling add or remove on it throws UnsupportedOperationException.
     */
    @Transactional
    public List<Partner> getPartnerByFormat(EpgFormat format) {
        Set<Partner> partners = new HashSet<Partner>();

        List<Task> tasks = getTaskByFormat(format);
        for (Task t : tasks) {
            partners.add(t.getPartner());
        }
        // translate set to list
        return Arrays.asList(partners.toArray(new Partner[partners.size()]));
    }

    /**
     * Returns the other endpoints whose detail is identical with the task's endpoint
     *
     * @param t
     *            task, provides detail so that endpoint with the same detail could be found
     * @return List of conflict endpoints
     */
    @SuppressWarnings("unchecked")
    @Transactional
    public List<Endpoint> getConflictEndpoint(Task t) {
        try {
            Query query = entityManager.createNamedQuery("Endpoint.findByDetail");
            Endpoint endpoint = t.getEndpoint();
            query.setParameter("endpointType", endpoint.getEndpointType());
            query.setParameter("folder", endpoint.getFolder());
            query.setParameter("fileName", endpoint.getFileName());
            query.setParameter("serverIp", endpoint.getServerIp());
            query.setParameter("port", Long.valueOf(endpoint.getPort()));
            // An endpoint that is not saved yet passes -1L as endpointId.
            query.setParameter("endpointId", endpoint.getId() == null ? -1L : endpoint.getId().longValue());
            return (List<Endpoint>) query.getResultList();
        }
        catch (NoResultException e) {
            return new ArrayList<Endpoint>();
        }
    }

    @Transactional
    public void createTaskEndPoint(Endpoint endpoint) {
        entityManager.persist(endpoint);
    }

    @Transactional
    public void mergeTaskEndPoint(Endpoint endpoint) {
        entityManager.merge(endpoint);
    }

    @Transactional(readOnly = true)
    public TaskSetting getTaskSetting(long id) {
        // Returns null when no setting has this id.
        TaskSetting taskSetting = entityManager.find(TaskSetting.class, id);
        return taskSetting;
    }

    @Transactional(readOnly = true)
    public TaskSetting getTaskSettingByTaskIdKey(long taskId, String key) {
        try {
            // The same named query is used across this class with the keys FollowingIngestion and
            // PublishFilters and with caller-supplied keys, always filtered by task id and key.
            Query query = entityManager.createNamedQuery("TaskSetting.findSubscribeTo");
            query.setParameter("TASK_ID", taskId);
            query.setParameter("KEY", key);
            TaskSetting tasksSetting = (TaskSetting) query.getSingleResult();
            return tasksSetting;
        }
        catch (NoResultException ex) {
            return null;
        }
    }

    @Transactional
    public void deleteTaskSetting(long id) {
        try {
            // The missing-entity exception is caught whether getReference or remove raises it, so
            // deleting an absent setting only logs.
            entityManager.remove(entityManager.getReference(TaskSetting.class, id));
        }
        catch (EntityNotFoundException e) {
            logger.info("Try to delete a non-existing TaskSetting with ID[" + id + "]");
        }
    }

    @Transactional
    public TaskSetting createTaskSetting(TaskSetting taskSetting) {
        // Clearing the id lets persist insert a new row even when the setting was copied from an
        // existing one.
        taskSetting.setId(null);
        entityManager.persist(taskSetting);
        return taskSetting;
    }

    @Transactional
    public TaskSetting mergeTaskSetting(TaskSetting taskSetting) {
        // Returns the argument, not the managed copy made by merge.
        entityManager.merge(taskSetting);
        return taskSetting;
    }

    @SuppressWarnings("unchecked")
    public List<PluginPropertyValue> getTaskPluginPropertyValues(long taskId) {
        Query query = entityManager
                .createQuery("select p from PluginPropertyValue p join p.task t where t.id = :taskId");
        query.setParameter("taskId", taskId);
        List<PluginPropertyValue> pluginPropertyValues = (List<PluginPropertyValue>) query.getResultList();
        return pluginPropertyValues;
    }

    @Transactional
    public PluginPropertyValue createTaskPluginPropertyValue(PluginPropertyValue pluginPropertyValue) {
        entityManager.persist(pluginPropertyValue);
        return pluginPropertyValue;
    }

    @SuppressWarnings("unchecked")
    public void removeTaskPluginPropertyValues(long taskId) {
        Task t = getTask(taskId);
        for (PluginPropertyValue ppv : t.getPluginPropertyValues()) {
            entityManager.remove(ppv);
        }
        // The collection is cleared so the task no longer holds the removed entities.
        t.getPluginPropertyValues().clear();
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Task> getSubscribers(Task ingestTask) {
        Query query = entityManager
                .createQuery("select t from Task t join t.taskSettings s where s.key=:KEY and s.setting = :SETTING");
        query.setParameter("KEY", "SubscribeTo");
        query.setParameter("SETTING", "{\"SubscribeTo\":\"" + ingestTask.getId() + "\"}");
        List<Task> subscribers = query.getResultList();
        return subscribers;
    }

    /**
     * Get the export tasks whose publish filter includes only the given provider
     *
     * @param providerId
     *            provider id
     */
    @SuppressWarnings("unchecked")
    @Override
    @Transactional
    public List<Task> getExportTasksForProvider(long providerId) {
        Query query = entityManager
                .createQuery("select t from Task t join t.taskSettings s where s.key=:KEY and s.setting like :SETTING");
        query.setParameter("KEY", "PublishFilters");
        query.setParameter("SETTING", "%\"Provider-Include\":[\"" + providerId + "\"]%");
        List<Task> subscribers = query.getResultList();
        return subscribers;
    }

    /**
     * Get the task list that follow this ingest task
     *
     * @param ingestTask current ingest task
     * @return the task list that follow this ingest task
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<Task> getFollowingIngestionList(Task ingestTask) {
        List<Task> followingIngestionTaskList = new ArrayList<Task>();
        Query query = entityManager.createNamedQuery("TaskSetting.findSubscribeTo");
        query.setParameter("KEY", "FollowingIngestion");
        query.setParameter("TASK_ID", ingestTask.getId());
        try {
            TaskSetting taskSetting = (TaskSetting) query.getSingleResult();
            Map<String, List<String>> setting = JsonUtil.parseJsonToListMap(taskSetting.getSetting());
            List<String> taskIdList = setting.get("FollowingIngestion");
            if (taskIdList != null) {
                for (String id : taskIdList) {
                    followingIngestionTaskList.add(getTask(Long.parseLong(id)));
                }
            }
            return followingIngestionTaskList;
        }
        catch (NoResultException ex) {
            return followingIngestionTaskList;
        }
    }

    /**
     * Returns null when no task has this name for the partner.
     */
    public Task getTaskByNameAndPartnerId(String name, long partnerId) {
        try {
            Query q = entityManager.createNamedQuery("Task.findByNameAndPartnerId");
            q.setParameter("name", name);
            q.setParameter("partnerId", partnerId);
            return (Task) q.getSingleResult();
        }
        catch (NoResultException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public String getExportTaskSpecifiedProviderId(Task t) {
        String providerId = null;
        Query query = entityManager.createNamedQuery("TaskSetting.findSubscribeTo");
        query.setParameter("KEY", "PublishFilters");
        query.setParameter("TASK_ID", t.getId());
        try {
            TaskSetting taskSetting = (TaskSetting) query.getSingleResult();
            Map<String, List<String>> setting = JsonUtil.parseJsonToListMap(taskSetting.getSetting());
            List<String> providerIdList = setting.get("Provider-Include");
            if ((null != providerIdList) && (providerIdList.size() > 0)) {
                providerId = providerIdList.get(0);
            }
            return providerId;
        }
        catch (NoResultException ex) {
            return providerId;
        }
    }

    @Override
    public boolean getBooleanSetting(Task t, String configKey, String settingName) {
        Boolean value = null;
        Query query = entityManager.createNamedQuery("TaskSetting.findSubscribeTo");
        query.setParameter("KEY", configKey);
        query.setParameter("TASK_ID", t.getId());
        try {
            TaskSetting taskSetting = (TaskSetting) query.getSingleResult();
            Map<String, Object> setting = JsonUtil.parseJsonToMap(taskSetting.getSetting());
            // TaskValidator also accepts "true" or "false" stored as text.
            Object settingValue = setting.get(settingName);
            value = settingValue instanceof String ? Boolean.valueOf((String) settingValue) : (Boolean) settingValue;

        }
        catch (NoResultException ex) {
            logger.error("Error occurred while retriving task level \"" + settingName + "\" setting.", ex);
        }
        return value == null ? false : value;
    }

    @Transactional
    public Task getTaskByEndpoint(long endpointId) {
        try {
            Query query = entityManager.createNamedQuery("Task.byEndpoint");
            query.setParameter("ID", endpointId);
            return (Task) query.getSingleResult();
        }
        catch (NoResultException ex) {
            return null;
        }
    }

    @Transactional(readOnly = true)
    public boolean isTaskExist(long id) {
        return ((Long) entityManager.createNamedQuery("Task.isTaskExist").setParameter("id", id).getSingleResult())
                .longValue() != 0L;
    }

}
