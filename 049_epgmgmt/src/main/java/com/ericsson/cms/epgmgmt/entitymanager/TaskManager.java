/*
 * Stores, loads, updates and deletes EPG tasks through JPA, along with their endpoints, task
 * settings and plugin property values. A task is persisted first, and its endpoints are then
 * persisted one by one with a feature type, a sequence order and a hash-based feature code; a
 * blank uuid is filled from the task id. The task loaders pass their results through
 * injectRelatedEndpoint, which queries endpoints by task id and sorts them into the backup
 * endpoint and the ordered major endpoints. Links between tasks are kept as JSON text in settings
 * such as SubscribeTo, FollowingIngestion and FollowingExport. These are matched by exact or LIKE
 * string comparison and rewritten when tasks are subscribed or deleted. All methods share one
 * transaction-scoped EntityManager.
 */
package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.PluginPropertyValue;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.TaskSetting;
import com.ericsson.cms.epgmgmt.entity.enumeration.EPGPluginTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointFeatureTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemaEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTriggerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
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

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * This class manage tasks including epg provider and epg exporter.
 */
public class TaskManager implements ITaskManager {

    /**
     * Named query for settings by key alone, used by getTaskIdfromTaskSettingKey; the next one
     * looks a setting up by task id and key, whatever the key, despite its name.
     */
    private static final String SQL_FIND_TASK_SETTTING = "TaskSetting.findTaskSetting";
    private static final String SQL_FIND_SUBSCRIBE_TO = "TaskSetting.findSubscribeTo";
    private static final String PARAM_TASK_ID = "TASK_ID";

    public static final String JSON_PRO_SPLITER = "\":\"";
    public static final String SETTING_STRING = "SETTING";

    private static final Logger logger = LoggerFactory.getLogger(TaskManager.class);
    @PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
    private EntityManager entityManager;

    @Transactional
    public Task createTaskWithReset(Task task) {
        // Clearing the task id and every child id makes persist insert fresh rows for a task
        // copied from an existing one, instead of rejecting entities that already carry an id.
        task.setId(null);
        task.setCreatedDate(new Date());
        task.setEndpointIdToNull();
        task.setTaskSettingIdToNull();
        task.setPluginPropertyValueIdToNull();

        // Persist runs before the enhancer branch and updateTaskUUID because both read
        // task.getId() after this call.
        entityManager.persist(task);

        // Enhancer tasks keep none of the supplied major endpoints; they get one file endpoint in
        // a folder keyed by partner id and task id, e.g. partner 3 and task 42 give a folder
        // ending in /tmp/3/42.
        if (task.isEnhancer()) {
            //don't save any enhancer related endpoints,
            //use a local metadata file endpoint for the task instead.
            task.getEndpoints().clear();
            Endpoint meEndpoint = new Endpoint();
            meEndpoint.setFileName("me-enhanced-data.xml");
            meEndpoint.setFolder(String.format("/opt/sysavio/cms/plugins/provider/tmp/%d/%d",
                    task.getPartner().getId(), task.getId()));
            meEndpoint.setEndpointType(EndpointSchemaEnum.file);
            meEndpoint.setPartnerId(task.getPartnerId());
            task.setEndpoint(meEndpoint);
        }

        // The endpoint set above is inserted here with its back-reference to the task.
        saveTaskEndpoint(task);
        updateTaskUUID(task);
        return task;
    }

    @Transactional
    public Task createTask(Task task) {
        // Unlike createTaskWithReset, ids and the created date are kept as the caller set them.
        entityManager.persist(task);
        saveTaskEndpoint(task);
        updateTaskUUID(task);
        return task;
    }

    /**
     * Default uuid is the decimal task id, e.g. id 42 gives "42"; merge runs only when the uuid
     * was blank.
     */
    private void updateTaskUUID(Task task) {
        if (StringUtils.isEmpty(task.getUuid())) {
            task.setUuid(String.valueOf(task.getId()));
            entityManager.merge(task);
        }
    }

    /**
     * Inserts the backup endpoint and all major endpoints as new rows by nulling their ids, so
     * callers that replace endpoints delete the stored rows first. Major endpoints are numbered in
     * list order, e.g. three endpoints get seqOrder 1, 2 and 3. The backup endpoint's order comes
     * from its feature type.
     */
    private void saveTaskEndpoint(Task task) {

        if (task.getBackupEndpoint() != null) {
            task.getBackupEndpoint().setTask(task);
            // The feature type must be set before createTaskEndpointFeatureField, which reads its
            // order.
            task.getBackupEndpoint().setEndpointFeatureType(EndpointFeatureTypeEnum.backup);
            task.getBackupEndpoint().setId(null);
            createTaskEndpointFeatureField(task.getBackupEndpoint());
            entityManager.persist(task.getBackupEndpoint());
        }

        int order = 1;

        for (Endpoint endpoint : task.getEndpoints()) {
            endpoint.setTask(task);
            endpoint.setEndpointFeatureType(EndpointFeatureTypeEnum.major);
            endpoint.setId(null);
            createTaskEndpointFeatureCode(endpoint);
            endpoint.setSeqOrder((long) order);
            order++;
            entityManager.persist(endpoint);
        }

    }

    public void createTaskEndpointFeatureCode(final Endpoint endpoint) {
        StringBuilder sb = new StringBuilder();
        sb.append(endpoint.getServerIp());
        sb.append(endpoint.getPort());
        sb.append(endpoint.getFolder());
        sb.append(endpoint.getFileName());
        sb.append(endpoint.getUserName());
        final int key = sb.toString().hashCode();
        endpoint.setFeatureCode(String.valueOf(key));

    }

    private void createTaskEndpointFeatureField(final Endpoint endpoint) {
        createTaskEndpointFeatureCode(endpoint);
        endpoint.setSeqOrder((long) endpoint.getEndpointFeatureType().getOrder());
    }

    /**
     * Loading through getTask fills the endpoint list and the backup endpoint from the endpoint
     * table, so the rows removed are the stored ones.
     */
    @Transactional
    public void removeTaskEndpoint(long taskId) {
        Task t = getTask(taskId);
        removeEndpoint(t);
    }

    /**
     * Major endpoints are removed only when getEndpoint() is non-null; the backup endpoint is
     * removed on its own check.
     */
    private void removeEndpoint(Task t) {
        if (t.getEndpoint() != null) {
            for (Endpoint endpoint : t.getEndpoints()) {
                entityManager.remove(endpoint);
            }
        }

        if (t.getBackupEndpoint() != null) {
            entityManager.remove(t.getBackupEndpoint());
        }
    }

    /**
     * Fills a blank uuid, deletes the stored endpoints, merges the task, then re-inserts its
     * endpoints only when getEndpoint() is non-null. Settings are handled only by the merge
     * itself.
     */
    @Transactional
    public Task updateTaskSelfInfo(Task task) {

        if (StringUtils.isEmpty(task.getUuid())) {
            task.setUuid(String.valueOf(task.getId()));
        }

        // Stored endpoint rows are removed before new ones are persisted, so old and new rows
        // never coexist.
        removeTaskEndpoint(task.getId());
        entityManager.merge(task);

        if (task.getEndpoint() != null) {
            saveTaskEndpoint(task);
        }
        return task;
    }

    @Override
    @Transactional
    public Task updateTask(Task task) {
        // The stored copy supplies the managed plugin property list, the stored settings and the
        // created date; its endpoints are injected so removeEndpoint can delete them.
        Task taskInDb = entityManager.find(Task.class, task.getId());

        this.injectRelatedEndpoint(taskInDb);

        // The managed entity's list is emptied, refilled with the incoming values and given to the
        // incoming task, so the final merge works on the same collection instance.
        List<PluginPropertyValue> l = taskInDb.getPluginPropertyValues();

        if (l != null) {
            l.clear();

            if (task.getPluginPropertyValues() != null) {
                l.addAll(task.getPluginPropertyValues());
            }

            task.setPluginPropertyValues(l);
        }

        // Each incoming setting is merged, and the managed copies are collected; membership in
        // this set uses TaskSetting's equals and hashCode.
        Set<TaskSetting> settings = new HashSet<TaskSetting>();

        for (TaskSetting entry : task.getTaskSettings()) {
            settings.add(entityManager.merge(entry));
        }
        // Endpoints are replaced only when the incoming task carries a primary endpoint; otherwise
        // the stored rows stay.
        if (task.getEndpoint() != null) {
            removeEndpoint(taskInDb);
            saveTaskEndpoint(task);
        }

        Endpoint backupEndpoint = task.getBackupEndpoint();

        // The backup endpoint is merged rather than re-inserted, so it keeps its id; only its
        // feature type, task and feature code are refreshed, not its seqOrder.
        if (backupEndpoint != null) {
            backupEndpoint.setTask(task);
            backupEndpoint.setEndpointFeatureType(EndpointFeatureTypeEnum.backup);
            createTaskEndpointFeatureCode(backupEndpoint);
            entityManager.merge(backupEndpoint);
        }

        // Stored settings that are missing from the merged incoming set are deleted and dropped
        // from the stored collection.
        Iterator<TaskSetting> iter = taskInDb.getTaskSettings().iterator();
        while (iter.hasNext()) {
            TaskSetting setting = iter.next();
            if (!settings.contains(setting)) {
                entityManager.remove(setting);
                iter.remove();
            }
        }

        // The incoming task is given the managed copies so the final merge does not re-merge the
        // detached settings.
        task.getTaskSettings().clear();
        task.getTaskSettings().addAll(settings);

        task.setUpdateDate(new Date());
        // The created date always comes from the stored row, so a client value cannot overwrite
        // it.
        task.setCreatedDate(taskInDb.getCreatedDate());
        if (StringUtils.isEmpty(task.getUuid())) {
            task.setUuid(String.valueOf(task.getId()));
        }
        return entityManager.merge(task);
    }

    /**
     * Returns null for an unknown id, because find gives null and injectRelatedEndpoint ignores
     * null, and also for any exception, which is logged.
     */
    @Override
    @Transactional(readOnly = true)
    public Task getTask(long id) {
        try {
            Task task = entityManager.find(Task.class, id);
            if (task != null) {
                // Calling size() loads the lazy validation and normalization groups while the
                // transaction is open, so callers can read them afterwards.
                task.getValidationGroups().size();
                task.getNormalizationGroups().size();
            }
            this.injectRelatedEndpoint(task);
            return task;
        } catch (Exception e) {
            logger.error(e.toString(), e);
            return null;
        }
    }

    /**
     * A null or empty list is a no-op.
     */
    public void injectRelatedEndpoint(List<Task> tasks) {
        if (CollectionUtils.isEmpty(tasks)) {
            return;
        }
        for (Task t : tasks) {
            injectRelatedEndpoint(t);
        }
    }

    /**
     * Runs Endpoint.findByTaskId for the task id. With no rows, the task's endpoint fields are
     * left as they were. Each row gets the task's partner id; a backup row becomes the backup
     * endpoint, with the last one winning if there are several. Major rows form the endpoint list
     * in query order, other feature types are skipped, and syncEndpointSettingMapToField runs
     * after the list is set.
     */
    @Override
    public void injectRelatedEndpoint(Task task) {
        if (task == null) {
            return;
        }
        Query query = entityManager.createNamedQuery("Endpoint.findByTaskId");
        query.setParameter("ID", task.getId());
        List<Endpoint> es = query.getResultList();

        if (CollectionUtils.isEmpty(es)) {
            return;
        }
        List<Endpoint> endpoints = Lists.newArrayList();
        for (Endpoint e : es) {
            e.setPartnerId(task.getPartnerId());
            if (EndpointFeatureTypeEnum.backup.equals(e.getEndpointFeatureType())) {
                task.setBackupEndpoint(e);
            } else if (EndpointFeatureTypeEnum.major.equals(e.getEndpointFeatureType())) {
                endpoints.add(e);
            }
        }
        task.setEndpoints(endpoints);
        task.syncEndpointSettingMapToField();
    }

    @Override
    @Transactional(readOnly = true)
    public List<Task> getTasks() {
        // Raw list from the named query; every element is assumed to be a Task.
        List ts = entityManager.createNamedQuery("Task.findAll").getResultList();
        this.injectRelatedEndpoint(ts);
        return ts;
    }

    @Override
    @Transactional(readOnly = true)
    public List<Task> getIngestTasks() {
        List ts = entityManager.createNamedQuery("Task.findAllIngest").getResultList();
        this.injectRelatedEndpoint(ts);
        return ts;
    }

    @Override
    @Transactional(readOnly = true)
    public List<Task> getExportTasks() {
        List ts = entityManager.createNamedQuery("Task.findAllExport").getResultList();
        this.injectRelatedEndpoint(ts);
        return ts;
    }

    @Transactional(readOnly = true)
    public List<Task> getTasksForPartner(long partnerId) {
        Query q = entityManager.createNamedQuery("Task.findAllForPartner");
        q.setParameter("partnerId", partnerId);
        List<Task> ts = q.getResultList();
        this.injectRelatedEndpoint(ts);
        return ts;
    }

    @Transactional(readOnly = true)
    public List<Task> getTasksForPartnerByUuid(String partnerUuid) {
        Query q = entityManager.createNamedQuery("Task.findAllForPartnerByUuid");
        q.setParameter("partnerUuid", partnerUuid);
        List<Task> ts = q.getResultList();
        this.injectRelatedEndpoint(ts);
        return ts;
    }

    /**
     * getReference returns a proxy without loading the row, so an unknown id surfaces as
     * EntityNotFoundException on first state access or at flush.
     */
    @Override
    @Transactional
    public void activateTask(long id, Boolean isActivate) {
        Task t = entityManager.getReference(Task.class, id);
        t.setEnabled(isActivate);
        entityManager.merge(t);
    }

    /**
     * Removal order is: subscriptions to an ingest task, the uuid from sibling tasks' following
     * lists, endpoints, settings, conflict rows, then the task itself. An unknown id turns into
     * EntityNotFoundException, which is caught and only logged.
     */
    @Override
    @Transactional
    public void deleteTask(long id) {
        try {
            Task task = getTask(id);
            if (task == null) {
                throw new EntityNotFoundException();
            }
            if (task.getType() == TaskTypeEnum.INGEST) {
                // Export tasks subscribed to this ingest task lose their SubscribeTo setting.
                removeSubscribers(task.getUuid());
            }
            removeTaskIdFromFollowTaskList(task.getUuid(), task.getPartner().getId());
            if (task.getEndpoint() != null) {
                this.removeEndpoint(task);
            }
            if (task.getBackupEndpoint() != null) {
                entityManager.remove(task.getBackupEndpoint());
            }
            for (TaskSetting ts : task.getTaskSettings()) {
                // This setting's JSON holds a file path whose whole parent directory is deleted.
                if ("ENHANCE_METADATADATA_FILE".equals(ts.getKey())) {
                    deleteTaskShareFolder(ts.getSetting());
                }
                deleteTaskSetting(ts.getId());
            }
            // Conflict rows matching the task's partner id and task id are bulk-deleted before the
            // task row.
            deleteTaskConflict(task);
            entityManager.remove(task);
        } catch (EntityNotFoundException e) {
            logger.info("Try to delete a non-existing Task with ID[" + id + "]", e);
        }
    }

    /**
     * Parses the setting JSON, reads the ENHANCE_METADATADATA_FILE path and deletes its parent
     * directory recursively. For example, a path ending in /3/42/file.xml removes the folder
     * ending in /3/42. Any failure is logged and not rethrown, so task deletion continues.
     */
    private void deleteTaskShareFolder(String setting) {

        Map<String, Object> settings = JsonUtil.parseJsonToMapQuietly(setting);
        File meFilePath = new File(ObjectUtils.toString(settings.get("ENHANCE_METADATADATA_FILE")));

        try {
            FileUtils.deleteDirectory(new File(meFilePath.getParent()));
        } catch (Exception e) {
            logger.error("Unable to delete {} {}", meFilePath.getParent(), e.getMessage());
            logger.debug(e.getMessage(), e);
        }
    }

    private void deleteTaskConflict(final Task task) {
        // A bulk JPQL delete bypasses the persistence context, so managed instances of those rows
        // are not updated.
        Query query = entityManager.createNamedQuery("MeConflict.deleteConflictedEntriesByTask");
        query.setParameter("providerId", task.getPartnerId());
        query.setParameter("taskId", task.getId());
        query.executeUpdate();
    }

    /**
     * For each other task of the same partner, ingest tasks use the FollowingIngestion setting and
     * others use FollowingExport. When that list contains the uuid, the setting is rewritten as
     * {key:[remaining uuids]}. The change is saved by dirty checking on the managed setting within
     * the caller's transaction.
     */
    private void removeTaskIdFromFollowTaskList(String uuid, long partnerId) {
        for (Task task : getTasksForPartner(partnerId)) {
            // The deleted task itself is skipped.
            if (StringUtils.equals(uuid, task.getUuid())) {
                continue;
            }

            String key = task.getType() == TaskTypeEnum.INGEST ? "FollowingIngestion" : "FollowingExport";
            TaskSetting ts = getFollowingTaskSetting(task, key);

            if (ts == null) {
                continue;
            }

            List<String> followingTaskUuidList = JsonUtil.parseJsonToListMap(ts.getSetting()).get(key);

            if (followingTaskUuidList.contains(uuid)) {
                // List.remove(Object) drops only the first occurrence of the uuid.
                followingTaskUuidList.remove(uuid);
                Map<String, Object> settingMap = new HashMap<String, Object>();
                settingMap.put(key, followingTaskUuidList);
                ts.setSetting(JsonUtil.parseMapToJson(settingMap));
            }
        }
    }

    /**
     * Returns the first setting whose key equals the given one, or null.
     */
    private TaskSetting getFollowingTaskSetting(Task task, String key) {
        for (TaskSetting ts : task.getTaskSettings()) {
            if (ts.getKey().equals(key)) {
                return ts;
            }
        }
        return null;
    }

    /**
     * get the subscribed ingest task of the export task
     */
    @Transactional
    public Task getSubscribedTask(long exportTaskId) {
        // Only tasks with a MANUAL trigger type match. The result is null when there is no such
        // setting, when the JSON is empty, or when the SubscribeTo value is blank.
        Query q = entityManager
                .createQuery("select  s from TaskSetting s join s.task t where t.id=:TASK_ID and "
                        + "t.triggerType = :TRIG_TYPE and s.key=:KEY");
        q.setParameter("KEY", "SubscribeTo");
        q.setParameter("TASK_ID", exportTaskId);
        q.setParameter("TRIG_TYPE", TaskTriggerTypeEnum.MANUAL);
        TaskSetting taskSetting = (TaskSetting) EntityQueryTemplate.executeQueryWithSingleResult(q);

        if (taskSetting == null) {
            return null;
        }

        Map<String, Object> setting = JsonUtil.parseJsonToMapQuietly(taskSetting.getSetting());

        if (CollectionUtils.isEmpty(setting)) {
            return null;
        }

        String taskUuid = (String) setting.get("SubscribeTo");

        if (StringUtils.isNotBlank(taskUuid)) {
            return getTaskByUuid(taskUuid);
        }
        return null;
    }

    @Transactional
    public Partner getPartnerByTaskId(long taskId) {
        return getTask(taskId).getPartner();
    }

    /**
     * Points each listed export task at the ingest task's uuid, updating an existing SubscribeTo
     * setting or persisting a new one. Former subscribers not in the array lose their setting;
     * unknown ids are skipped. For example, old subscribers A and B with ids [B, C] update B,
     * create C and remove A's setting. Removal from the old list uses Task.equals.
     */
    @Transactional
    public void setSubscriber(long[] exportTaskIds, Task ingestTask) {
        List<Task> oldSubscribers = getSubscribers(ingestTask);
        for (long exportTaskId : exportTaskIds) {
            Task task = this.getTask(exportTaskId);
            if (task != null) {
                oldSubscribers.remove(task);
                TaskSetting ts = getSubscribeSetting(task);
                if (ts != null) {
                    ts.setSetting(getSubscribeSetting(ingestTask.getUuid()));
                } else {
                    ts = new TaskSetting("SubscribeTo", getSubscribeSetting(ingestTask.getUuid()), task);
                    entityManager.persist(ts);
                    task.getTaskSettings().add(ts);
                }
            }
        }
        for (Task task : oldSubscribers) {
            entityManager.remove(getSubscribeSetting(task));
        }
    }

    /**
     * Overload by task: returns its SubscribeTo setting or null.
     */
    private TaskSetting getSubscribeSetting(Task task) {
        for (TaskSetting ts : task.getTaskSettings()) {
            if (ts.getKey().equals("SubscribeTo")) {
                return ts;
            }
        }
        return null;
    }

    /**
     * Builds the exact stored text, e.g. uuid "42" gives {"SubscribeTo":"42"}. removeSubscribers
     * and getSubscribers compare against this same string with =, so the formats must stay
     * identical.
     */
    private String getSubscribeSetting(String taskUuid) {
        return "{\"SubscribeTo\":\"" + taskUuid + "\"}";
    }

    private void removeSubscribers(String ingestTaskUuid) {
        final Query query = entityManager
                .createQuery("select s from TaskSetting s where s.key=:KEY and s.setting = :SETTING");
        query.setParameter("KEY", "SubscribeTo");
        query.setParameter("SETTING", "{\"SubscribeTo\":\"" + ingestTaskUuid + "\"}");
        List<TaskSetting> taskSettings = query.getResultList();
        for (TaskSetting ts : taskSettings) {
            // The setting is detached from its owning task's collection before removal, so the
            // managed task no longer holds a deleted entity.
            ts.getTask().getTaskSettings().remove(ts);
            entityManager.remove(ts);
        }
    }

    @Transactional
    public List<Task> getTaskByFormat(EpgFormat epgFormat) {
        // Inactive formats match no task.
        if (!epgFormat.isActive()) {
            return new ArrayList<Task>();
        }

        List<Task> tasks = getTasks();
        List<Task> tasksWithFormat = new ArrayList<Task>();
        // A Provider-type format selects INGEST tasks and any other type selects EXPORT; a task
        // matches when both its type and its format name are equal to the format's.
        TaskTypeEnum type = epgFormat.getType().equals(EPGPluginTypeEnum.Provider.toString()) ? TaskTypeEnum.INGEST
                : TaskTypeEnum.EXPORT;

        for (Task task : tasks) {
            if (task.getType().equals(type)) {
                if (task.getFormatName().equals(epgFormat.getFormatName())) {
                    tasksWithFormat.add(task);
                }
            }

            this.injectRelatedEndpoint(task);
        }

        return tasksWithFormat;
    }

    /**
     * Same filtering as getTaskByFormat, but for enhancer tasks by enhancer format name,
     * regardless of task type.
     */
    public List<Task> getEnhancerTaskByFormat(EpgFormat epgFormat) {
        if (!epgFormat.isActive()) {
            return new ArrayList<Task>();
        }

        List<Task> tasks = getTasks();
        List<Task> tasksWithFormat = new ArrayList<Task>();

        for (Task task : tasks) {
            if (task.isEnhancer() && task.getEnhancerFormatName().equals(epgFormat.getFormatName())) {
                tasksWithFormat.add(task);
            }
            this.injectRelatedEndpoint(task);
        }

        return tasksWithFormat;
    }

    @Transactional
    public List<Partner> getPartnerByFormat(EpgFormat format) {
        // The HashSet removes duplicate partners using Partner's equals and hashCode, so the
        // result order is unspecified; Arrays.asList returns a fixed-size list.
        Set<Partner> partners = new HashSet<Partner>();
        List<Task> tasks = this.getTaskByFormat(format);
        for (Task t : tasks) {
            partners.add(t.getPartner());
        }
        return Arrays.asList(partners.toArray(new Partner[partners.size()]));
    }

    @Transactional
    public void createTaskEndPoint(final Endpoint endpoint) {
        entityManager.persist(endpoint);
    }

    @Transactional
    public void mergeTaskEndPoint(final Endpoint endpoint) {
        entityManager.merge(endpoint);
    }

    @Transactional(readOnly = true)
    public TaskSetting getTaskSetting(long id) {
        // Returns null for an unknown id.
        return entityManager.find(TaskSetting.class, id);
    }

    /**
     * @see com.ericsson.cms.epgmgmt.service.ITaskManager#getTaskSettingByTaskIdKey(long, java.lang.String)
     */
    @Override
    @Transactional(readOnly = true)
    public TaskSetting getTaskSettingByTaskIdKey(long taskId, String key) {
        // Looks up the task's setting by task id and key; zero or several matches are handled by
        // EntityQueryTemplate.
        Query query = entityManager.createNamedQuery(SQL_FIND_SUBSCRIBE_TO);
        query.setParameter(PARAM_TASK_ID, taskId);
        query.setParameter("KEY", key);
        return (TaskSetting) EntityQueryTemplate.executeQueryWithSingleResult(query);
    }

    @Transactional
    public void deleteTaskSetting(long id) {
        try {
            // getReference plus remove deletes by id; an unknown id raises
            // EntityNotFoundException, which is caught and logged.
            entityManager.remove(entityManager.getReference(TaskSetting.class, id));
        } catch (EntityNotFoundException e) {
            logger.debug(e.getMessage(), e);
            logger.info("Try to delete a non-existing TaskSetting with ID[{}]", id);
        }
    }

    @Override
    @Transactional
    public TaskSetting createTaskSetting(TaskSetting taskSetting) {
        // Nulling the id makes persist insert a new row even for a copied setting.
        taskSetting.setId(null);
        entityManager.persist(taskSetting);
        return taskSetting;
    }

    @Transactional
    public TaskSetting mergeTaskSetting(TaskSetting taskSetting) {
        entityManager.merge(taskSetting);
        return taskSetting;
    }

    public List<PluginPropertyValue> getTaskPluginPropertyValues(long taskId) {
        Query query = entityManager.createQuery("select p from PluginPropertyValue p join p.task t where t.id = :taskId");
        query.setParameter("taskId", taskId);
        return query.getResultList();
    }

    @Transactional
    public PluginPropertyValue createTaskPluginPropertyValue(PluginPropertyValue pluginPropertyValue) {
        entityManager.persist(pluginPropertyValue);
        return pluginPropertyValue;
    }

    @Transactional
    public void removeTaskPluginPropertyValues(long taskId) {
        Task t = getTask(taskId);
        // Each stored value is removed, and the task's collection is cleared so it no longer
        // refers to deleted entities.
        for (PluginPropertyValue ppv : t.getPluginPropertyValues()) {
            entityManager.remove(ppv);
        }
        t.getPluginPropertyValues().clear();
    }

    @Override
    public List<Task> getSubscribers(Task ingestTask) {
        // Matches only settings whose text equals the exact string built for the ingest task's
        // uuid.
        Query query = entityManager.createQuery("select t from Task t join t.taskSettings s where s.key=:KEY and s.setting = :SETTING");
        query.setParameter("KEY", "SubscribeTo");
        query.setParameter("SETTING", "{\"SubscribeTo\":\"" + ingestTask.getUuid() + "\"}");
        List<Task> ts = query.getResultList();
        this.injectRelatedEndpoint(ts);
        return ts;
    }

    @Transactional
    public List<Task> getExportTasksForProvider(String providerUuid) {
        Query query = entityManager.createQuery("select t from Task t join t.taskSettings s where s.key=:KEY and s.setting like :SETTING");
        query.setParameter("KEY", "PublishFilters");
        // The LIKE pattern requires the uuid to be the only entry of Provider-Include; e.g. ["p1"]
        // matches p1, but ["p1","p2"] matches neither.
        query.setParameter("SETTING", "%\"Provider-Include\":[\"" + providerUuid + "\"]%");
        List<Task> ts = query.getResultList();
        this.injectRelatedEndpoint(ts);
        return ts;
    }

    @Override
    @Transactional
    public List<Task> getAllExportTasksForProvider(String providerUuid) {
        // A task matches by an exact AdditionalProviderId setting or by the single-entry
        // Provider-Include pattern; a task with both settings matching appears once per matching
        // setting, since the join has no distinct.
        String querySql = "select t from Task t join t.taskSettings s where s.key in ('";
        querySql += "AdditionalProviderId','PublishFilters')";
        querySql += " and (s.setting = :SETTING1 or s.setting like :SETTING2)";
        Query query = entityManager.createQuery(querySql);
        query.setParameter("SETTING1", "{\"AdditionalProviderId\":\"" + providerUuid + "\"}");
        query.setParameter("SETTING2", "%\"Provider-Include\":[\"" + providerUuid + "\"]%");
        List<Task> ts = query.getResultList();
        this.injectRelatedEndpoint(ts);
        return ts;
    }

    /**
     * Reads the uuid list stored under typeKey in the task's setting and resolves each uuid in
     * stored order, adding whatever getTaskByUuid returns. When the setting is missing the result
     * is an empty list.
     */
    public List<Task> getFollowingTaskList(Task task, String typeKey) {
        List<Task> followingTaskList = new ArrayList<Task>();
        Query query = entityManager.createNamedQuery(SQL_FIND_SUBSCRIBE_TO);
        query.setParameter("KEY", typeKey);
        query.setParameter(PARAM_TASK_ID, task.getId());
        TaskSetting taskSetting = (TaskSetting) EntityQueryTemplate.executeQueryWithSingleResult(query);
        if (taskSetting == null) {
            return followingTaskList;
        }
        Map<String, List<String>> setting = JsonUtil.parseJsonToListMap(taskSetting.getSetting());
        List<String> taskUuidList = setting.get(typeKey);
        if (taskUuidList != null) {
            for (String uuid : taskUuidList) {
                followingTaskList.add(getTaskByUuid(uuid));
            }
        }
        this.injectRelatedEndpoint(followingTaskList);
        return followingTaskList;
    }

    @Transactional(readOnly = true)
    public Task getTaskByNameAndPartnerId(String name, long partnerId) {
        Query q = entityManager.createNamedQuery("Task.findByNameAndPartnerId");
        q.setParameter("name", name);
        q.setParameter("partnerId", partnerId);
        Task task = (Task) EntityQueryTemplate.executeQueryWithSingleResult(q);
        this.injectRelatedEndpoint(task);
        return task;
    }

    @Override
    public Task getTaskByUuid(String uuid) {
        Query q = entityManager.createNamedQuery("Task.findByUuid");
        q.setParameter("UUID", uuid);
        Task task = (Task) EntityQueryTemplate.executeQueryWithSingleResult(q);
        this.injectRelatedEndpoint(task);
        return task;
    }

    /**
     * Result order is not tied to the input order, and uuids with no task are dropped.
     */
    @Transactional(readOnly = true)
    public List<Long> mapUuidToId(final List<String> ids) {
        Query q = entityManager.createQuery("select t.id from Task t where t.uuid in (:uuids)");
        q.setParameter("uuids", ids);
        return q.getResultList();
    }

    /**
     * Returns all settings stored under the key, not task ids.
     */
    @Override
    public List<TaskSetting> getTaskIdfromTaskSettingKey(String key) {
        Query query = entityManager.createNamedQuery(SQL_FIND_TASK_SETTTING);
        query.setParameter("KEY", key);
        return query.getResultList();
    }

    /**
     * Returns the partner id, as text, of the first Provider-Include uuid in the task's
     * PublishFilters setting. It returns null when there is no such setting, when the list is
     * empty, or when no partner has that uuid; NoResultException is caught in those cases.
     */
    @Override
    public String getExportTaskSpecifiedProviderId(Task t) {
        String providerId = null;
        Query query = entityManager.createNamedQuery(SQL_FIND_SUBSCRIBE_TO);
        query.setParameter("KEY", "PublishFilters");
        query.setParameter(PARAM_TASK_ID, t.getId());
        try {
            TaskSetting taskSetting = (TaskSetting) query.getSingleResult();
            //the provider uuid is the first entry of "Provider-Include" in the "PublishFilters" setting
            Map<String, List<String>> setting = JsonUtil.parseJsonToListMap(taskSetting.getSetting());
            List<String> providerUuidList = setting.get("Provider-Include");
            if (CollectionUtils.isEmpty(providerUuidList)) {
                return providerId;
            }
            query = entityManager.createNamedQuery("Partner.byUUID");
            query.setParameter("UUID", providerUuidList.get(0));
            Partner p = (Partner) query.getSingleResult();
            return String.valueOf(p.getId());
        } catch (NoResultException ex) {
            logger.debug(ex.getMessage(), ex);
        }
        return providerId;
    }

    @Override
    public boolean getBooleanSetting(final Task t, final String configKey, final String settingName) {
        Boolean value = null;
        final Query query = entityManager.createNamedQuery(SQL_FIND_SUBSCRIBE_TO);
        query.setParameter("KEY", configKey);
        query.setParameter(PARAM_TASK_ID, t.getId());
        try {
            final TaskSetting taskSetting = (TaskSetting) query.getSingleResult();
            final Map<String, Object> setting = JsonUtil.parseJsonToMapQuietly(taskSetting.getSetting());
            // TaskValidator also accepts "true" or "false" stored as text.
            final Object settingValue = setting.get(settingName);
            value = settingValue instanceof String ? Boolean.valueOf((String) settingValue) : (Boolean) settingValue;

        } catch (NoResultException ex) {
            logger.debug(ex.getMessage(), ex);
            logger.error("Error occurred while retriving task level \"{}\" setting.", settingName);
        }
        // A missing setting or a missing name yields false. Several matching settings or a value
        // other than a boolean or its text raise to the caller.
        return value != null ? value : false;
    }

    @Transactional
    public Task getTaskByEndpoint(final long endpointId) {
        // Finds the task owning the endpoint id, then injects its endpoints when one is found.
        Query query = entityManager.createNamedQuery("Task.byEndpoint");
        query.setParameter("ID", endpointId);
        Task task = (Task) EntityQueryTemplate.executeQueryWithSingleResult(query);
        this.injectRelatedEndpoint(task);
        return task;
    }

    @Transactional(readOnly = true)
    public boolean isTaskExist(final long id) {
        // The named query yields a Long count; any nonzero count means the task exists.
        return (Long) entityManager.createNamedQuery("Task.isTaskExist").setParameter("id", id).getSingleResult() != 0;
    }

    @Transactional(readOnly = true)
    public List<String> getTaskUuids() {
        // A native SQL query on the TASK table returns raw uuid column values without loading Task
        // entities.
        Query q = entityManager.createNativeQuery("select uuid from TASK");
        return q.getResultList();
    }
}
