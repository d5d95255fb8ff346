package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.PluginPropertyValue;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.TaskSetting;

import java.util.List;

/**
 * This interface includes the task operation operation for external systems
 */
public interface ITaskManager {
    /**
     * Interface fields are implicitly public static final. These strings are shared by every
     * implementor and caller, so a changed value changes them all.
     */
    String SUBSCRIBE_TO = "SubscribeTo";
    String FOLLOWING_INGEST_TASKS = "FollowingIngestion";
    String FOLLOWING_PUBLISHER_TASKS = "FollowingExport";
    String PUBLISH_FILTERS = "PublishFilters";
    String PROVIDER_INCLUDE = "Provider-Include";
    String ADDITIONAL_PROVIDERID = "AdditionalProviderId";
    String INGESTION_CONFIG = "IngestionConfig";
    String INGESTION_OVERWRITE_WITH_EMPTY = "OverwriteWithEmpty";
    String INGESTION_TRUNCATE_PRODUCTION = "TruncateProduction";
    public Task createTaskWithReset(Task task);

    public Task createTask(Task task);

    /**
     * Updates a task. Validations that the user specified performed here.
     * @return updated task
     */
    public Task updateTask(Task task);

    public Task updateTaskSelfInfo(Task task);

    public Task getTask(long taskId);
    /**
     *
     * @return All tasks in the database
     */
    public List<Task> getTasks();

    /**
     * Gets all tasks owned by a partner
     */
    public List<Task> getTasksForPartner(long partnerId) ;
    
    /**
     * Gets all tasks owned by a partner UUID
     * 
     * @return Task List
     */
    public List<Task> getTasksForPartnerByUuid(String partnerUuid);

    /**
     * activate is a boxed Boolean, so null can be passed. final on an interface parameter does not
     * bind implementations.
     */
    public void activateTask(long taskId, final Boolean activate);

    /**
     * Deletes single task with provided id
     */
    public void deleteTask(long taskId);

    /**
     * Gets the owner of a task
     */
    public Partner getPartnerByTaskId(long TaskId) ;

    /**
     * Set the subscription relationship for selected export tasks
     */
    public void setSubscriber(long[] tasksIds, final Task ingestTask) ;

    /**
     * get Subscriber for ingest Task.
     */
    public List<Task> getSubscribers(final Task ingestTask) ;

    /**
     * subFieldName is a plain String, so a misspelled name is not caught at compile time.
     */
    public List<Task> getFollowingTaskList(final Task ingestTask, String subFieldName) ;

    /**
     * Get the subscribed task for selected ingestion task
     */
    public Task getSubscribedTask(final long taskId) ;

    /**
     * Returns a list despite the singular name; a format can match several tasks.
     */
    public List<Task> getTaskByFormat(EpgFormat epgFormat);

    /**
     * Retrieve export partners by teh required format
     */
    public List<Partner> getPartnerByFormat(EpgFormat epgFormat);

    /**
     * Retrieve all tasks related to teh type ingest
     */
    public List<Task> getIngestTasks();

    /**
     * Get all tasks related to the type export
     */
    public List<Task> getExportTasks();

    /**
     * This id is the TaskSetting's own id, not a task id; getTaskSettingByTaskIdKey finds one from
     * a task id and key.
     */
    public TaskSetting getTaskSetting(long id);

    public TaskSetting getTaskSettingByTaskIdKey(long taskId, String key);

    /**
     * Takes the TaskSetting's own id, like getTaskSetting.
     */
    public void deleteTaskSetting(long id);

    public TaskSetting createTaskSetting(TaskSetting taskSetting);

    public TaskSetting mergeTaskSetting(TaskSetting taskSetting);
    
    public List< PluginPropertyValue> getTaskPluginPropertyValues(long taskId);
    
    /**
     * Removes by task id, the same key getTaskPluginPropertyValues reads by.
     */
    public void removeTaskPluginPropertyValues(long taskId);
    
    public PluginPropertyValue createTaskPluginPropertyValue(PluginPropertyValue pluginPropertyValue);

    /**
     * Gets all export tasks owned by the given provider
     *
     * @param providerId, the id of the provider
     * @return a list of export tasks
     */
    List<Task> getExportTasksForProvider(String providerId);

    /**
     * Gets all export tasks for the given provider. This is different
     * to the getExportTasksForProvider() method above in that the latter
     * only actives tasks. This will return activated and deactivated tasks.
     */
    List<Task> getAllExportTasksForProvider(String providerId);
    
    /**
     * Get a task information by its Name
     * @param name name of specific task
     * @return Valid task or null
     */
    Task getTaskByNameAndPartnerId(String name, long partnerId);

    Task getTaskByUuid(String taskIdentity);

    /**
     * Get the target provider uuid by the export tasks
     * @return Target provider uuid
     */
    String getExportTaskSpecifiedProviderId(Task task);

    /**
     * Returns nothing, so any result shows only through the passed Task or stored state.
     */
    void injectRelatedEndpoint(Task task);

    /**
     * Returns one Task for an endpoint id, not a list.
     */
    Task getTaskByEndpoint( long ingestEndpointId);

    void createTaskEndPoint(Endpoint taskEndPoint);

    void mergeTaskEndPoint(Endpoint taskEndPoint);

    boolean isTaskExist(long taskId);

    /**
     * A primitive boolean cannot tell a missing setting apart from false.
     */
    boolean getBooleanSetting(final Task task, String section, String key);

	List<String> getTaskUuids();
	
	/**
	 * Same signature as IPartnerManager.mapUuidToId, so a class implementing both interfaces has a
	 * single method serving both.
	 */
	List<Long> mapUuidToId(List<String> uuids);

    List<TaskSetting> getTaskIdfromTaskSettingKey(String key);
}
