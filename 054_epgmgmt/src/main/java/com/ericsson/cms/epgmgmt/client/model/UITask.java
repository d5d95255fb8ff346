/*
 * Client-side model of a partner job that GWT can serialize, holding its partner, job type,
 * trigger, enable flags, an ordered endpoint list plus a backup endpoint, plugin property values,
 * named task settings and the latest job status. The copy constructor builds new nested objects
 * through their copy constructors rather than sharing the source's, while most setters store the
 * given reference. Callers that work by column name read values through getProperty. Derived
 * checks such as isNew, inProceeding and isEnhancer interpret the id, the status and the settings.
 * Static helpers format, create and look up tasks.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.ericsson.cms.epgmgmt.client.model.enumeration.JobStatus;
import com.ericsson.cms.epgmgmt.client.model.enumeration.JobType;
import com.ericsson.cms.epgmgmt.client.model.enumeration.TriggerType;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UITask implements BeanSupport<Long>, IsSerializable {

	/**
	 * Zero or negative marks an unsaved task (see isNew); setId also pushes the value into the
	 * trigger so the two stay equal.
	 */
	private long                    id;
	/**
	 * This is the value filterById matches on, not the numeric id.
	 */
	private String					uuid;
	private long                    partnerId;
	private String                  partnerName;
	private String                  partnerType;

	private String                  formatName;

	/**
	 * Starts true, so a fresh task counts as having its plugin enabled until told otherwise.
	 */
	private boolean                 pluginEnabled = true;
	
	private boolean                 subscribedIngestTaskDisabled = false;
	private String                  subscribedIngestTaskName;
	
	private boolean                 dependingProviderDisabled = false;
	private String                  dependingProviderName;

	private JobType                 type;
	private UITaskTrigger           uiTaskTrigger;
	
	private boolean                 isEnabled;
	private boolean                 isSubscribed;
	private boolean					isSendEmail;
	private boolean					isNoEndPoint;
		
	private String                  name;

	/**
	 * The first entry is the one getEndpoint and setEndpoint treat as the main endpoint; the list
	 * object is never reassigned, so a list obtained from getEndpoints() reflects later changes.
	 */
	private List <UIEndPoint> endpoints = new ArrayList <UIEndPoint> ();
	private UIEndPoint backupEndpoint;

	/**
	 * Replaced as a whole by setPluginPropertyValues, which keeps the caller's list instead of
	 * copying it.
	 */
	private List <UIPluginProperty> pluginPropertyValues = new ArrayList <UIPluginProperty> ();

	/**
	 * Created empty by the default constructor but left null by the copy constructor when the
	 * source has none, which is why getEnhancerFormatName checks for null.
	 */
	private Map <String, UITaskSetting> taskSettings;

	/**
	 * Null until a status is set; inProceeding tests for null before reading it.
	 */
	private UIJobStatus             jobStatus;
    
    private boolean                 apiCallerFeature;
	

	/**
	 * Creates the trigger up front so that setId and getTriggerType can dereference it
	 * immediately.
	 */
	public UITask()
	{	
		this.uiTaskTrigger = new UITaskTrigger();
		this.taskSettings= new HashMap <String, UITaskSetting> ();
	}

	public UITask (final UITask task)
	{
		// A null source is rejected with IllegalArgumentException before any field is read.
		if (task == null)
		{
			throw new IllegalArgumentException("parameter 'task' cannot be null");
		}

		this.id = task.getId();
		this.uuid = task.getUuid();
		this.partnerId = task.getPartnerId();
		this.partnerName = task.getPartnerName();
		this.partnerType = task.getPartnerType();
		this.type = task.getType();
		this.formatName = task.getFormatName();
		// The trigger, status, backup endpoint, endpoints, plugin properties and settings all
		// receive new objects made by their copy constructors instead of the source's instances.
		this.uiTaskTrigger = new UITaskTrigger(task.getUiTaskTrigger());
		this.isSendEmail = task.isSendEmail();
		this.isSubscribed = task.isSubscribed();
		this.pluginEnabled = task.isPluginEnabled();
		this.subscribedIngestTaskDisabled = task.isSubscribedIngestTaskDisabled();
		this.subscribedIngestTaskName = task.getSubscribedIngestTaskName();
		this.dependingProviderDisabled = task.isDependingProviderDisabled();
		this.dependingProviderName = task.getDependingProviderName();
		this.isNoEndPoint = task.isNoEndPoint();
		this.apiCallerFeature = task.isApiCallerFeature();
		this.isEnabled = task.isEnabled();
		this.name = task.getName();
		

		if (task.getJobStatus() != null)
		{
			this.jobStatus = new UIJobStatus(task.getJobStatus());
		}

		// Endpoints are copied only when the source's first endpoint is non-null; otherwise this
		// copy keeps its empty list.
		if (task.getEndpoint() != null)
		{
			this.setEndpoints(task.getEndpoints());
		}

		if (task.getBackupEndpoint() != null)
		{
			this.backupEndpoint = new UIEndPoint (task.getBackupEndpoint());
		}
		
		if (task.getPluginPropertyValues() != null)
		{
			List <UIPluginProperty> l = new ArrayList <UIPluginProperty> ();

			for (UIPluginProperty pp : task.getPluginPropertyValues())
			{
				l.add(new UIPluginProperty(pp));
			}

			this.pluginPropertyValues = l;
		}

		// Each setting is copied under the same key; when the source map is null this field stays
		// null.
		if (task.getTaskSettings() != null)
		{
			Map <String, UITaskSetting> map =  new HashMap <String, UITaskSetting> (0);

			for (Map.Entry <String, UITaskSetting> e : task.getTaskSettings().entrySet())
			{
				map.put(e.getKey(), new UITaskSetting(e.getValue()));
			}

			this.taskSettings = map;
		}

	}

	/**
	 * Keeps the same list object, clears it, then refills it with copies made by the UIEndPoint
	 * copy constructor.
	 */
	public void setEndpoints(final List <UIEndPoint> newEndpoints)
	{
		this.endpoints.clear();

		for (UIEndPoint uiEndPoint : newEndpoints)
		{
			this.endpoints.add(new UIEndPoint(uiEndPoint));
		}
	}

	/**
	 * Appends the given object itself, not a copy, and silently ignores null.
	 */
	public void addEndpoint(final UIEndPoint newEndpoints)
	{
		if (newEndpoints != null)
		{
			this.endpoints.add(newEndpoints);
		}
	}

	public long getId() {
        return id;
    }

    /**
     * Also sets the trigger's id, so the trigger must be non-null here; both constructors create
     * one.
     */
    public void setId(long id) {
        this.id = id;

        this.uiTaskTrigger.setId(id);
    }

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

    public long getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(long partnerId) {
        this.partnerId = partnerId;
    }

    public JobType getType() {
        return type;
    }

    public void setType(JobType type) {
        this.type = type;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public boolean isDisabled() {
        return !isEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

    public void setSubscribed(boolean isSubscribed) {
        this.isSubscribed = isSubscribed;
    }

    public boolean isSendEmail() {
        return isSendEmail;
    }

    public void setSendEmail(boolean isSendEmail) {
        this.isSendEmail = isSendEmail;
    }
    
    @Override
    public Long getKey() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the first endpoint, or null when the list is empty.
     */
    public UIEndPoint getEndpoint()
    {
        return endpoints.isEmpty() ? null : endpoints.get(0);
    }

    public List <UIEndPoint> getEndpoints()
	{
        return endpoints;
    }

    /**
     * Replaces all endpoints with this one; a null argument is still added, leaving a list of size
     * one.
     */
    public void setEndpoint(final UIEndPoint endpoint)
    {
    	endpoints.clear();
    	endpoints.add(endpoint);
    }

    public List <UIPluginProperty> getPluginPropertyValues()
	{
        return pluginPropertyValues;
    }

    public void setPluginPropertyValues (final List <UIPluginProperty> pluginPropertyValues)
    {
        this.pluginPropertyValues = pluginPropertyValues;
    }

    public UIJobStatus getJobStatus()
    {
        return jobStatus;
    }

    public void setJobStatus(UIJobStatus jobStatus)
    {
        this.jobStatus = jobStatus;
    }

    public String getPartnerName() {
        return partnerName;
    }
    
    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }
    
    public Map<String, UITaskSetting> getTaskSettings() {
        return taskSettings;
    }

    public void setTaskSettings(Map<String, UITaskSetting> taskSettings) {
        this.taskSettings = taskSettings;
    }

    public UITaskTrigger getUiTaskTrigger()
    {
        return uiTaskTrigger;
    }
    
    /**
     * Delegates to the trigger, so it needs a non-null trigger.
     */
    public TriggerType getTriggerType()
    {
        return getUiTaskTrigger().getTriggerType();
    }
    
    public void setUiTaskTrigger(UITaskTrigger uiTaskTrigger)
    {
        this.uiTaskTrigger = uiTaskTrigger;
    }

    public String getFormatName() {
        return formatName;
    }

    public void setFormatName(String formatName) {
        this.formatName = formatName;
    }
    
    public String getPartnerType() {
        return partnerType;
    }

    public void setPartnerType(String partnerType) {
        this.partnerType = partnerType;
    }
    
    public UIEndPoint getBackupEndpoint() 
    {
        return backupEndpoint;
    }

    public void setBackupEndpoint(UIEndPoint backupEndpoint) 
    {
        this.backupEndpoint = backupEndpoint;
    }
    
    public boolean isPluginEnabled() {
        return pluginEnabled;
    }

    public void setPluginEnabled(boolean pluginEnabled) {
        this.pluginEnabled = pluginEnabled;
    }
         
    public boolean isSubscribedIngestTaskDisabled() {
        return subscribedIngestTaskDisabled;
    }

    public void setSubscribedIngestTaskDisabled(boolean subscribedIngestTaskDisabled) {
        this.subscribedIngestTaskDisabled = subscribedIngestTaskDisabled;
    }

    public String getSubscribedIngestTaskName() {
        return subscribedIngestTaskName;
    }

    public void setSubscribedIngestTaskName(String subscribedIngestTaskName) {
        this.subscribedIngestTaskName = subscribedIngestTaskName;
    }
    
    public boolean isDependingProviderDisabled() {
        return dependingProviderDisabled;
    }

    public void setDependingProviderDisabled(boolean dependingProviderDisabled) {
        this.dependingProviderDisabled = dependingProviderDisabled;
    }

    public String getDependingProviderName() {
        return dependingProviderName;
    }

    public void setDependingProviderName(String dependingProviderName) {
        this.dependingProviderName = dependingProviderName;
    }

    /**
     * Maps a column name to its value; for example, "progress" with a job progress of 40 yields
     * the string "40%". Names not listed here return null. The "lastExecution", "step" and
     * "progress" entries read the job status directly, so the status must be set before they are
     * used.
     */
    @Override
    public Object getProperty(String propertyName) {
        if ("name".equals(propertyName)) {
            return getName();
        } else if ("formatName".equals(propertyName)) {
            return getFormatName();
        } else if ("triggerType".equals(propertyName)) {
            return getUiTaskTrigger().getTriggerType();
        } else if ("status".equals(propertyName)) {
            return getJobStatus();
        } else if ("lastExecution".equals(propertyName)) {
            return this.jobStatus.getLastExecution();
        } else if ("enabled".equals(propertyName)) {
            return isEnabled();
        } else if ("partnerName".equals(propertyName)) {
            return getPartnerName();
        } else if ("step".equals(propertyName)) {
            return getJobStatus().getStep();
        } else if ("type".equals(propertyName)) {
            return getType();
        } else if ("progress".equals(propertyName)) {
            return getJobStatus().getProgress() + "%";
        } else if ("pluginEnabled".equals(propertyName)) {
			return this.pluginEnabled;
		}
        return null;
    }
    
    /**
     * A freshly built task has id 0 and therefore counts as new.
     */
    public boolean isNew()
    {
        return this.id <= 0;
    }
    
    /**
     * The checks are ordered so that isRunningStatus is reached only for a saved task with a
     * non-null status; RUNNING, QUEUING and TRANSFER count as in progress, and every other status
     * does not.
     */
    public boolean inProceeding()
    {
        return !this.isNew() && jobStatus != null && isRunningStatus();
    }

    private boolean isRunningStatus() {
        return jobStatus.getJobStatus() == JobStatus.RUNNING ||
                jobStatus.getJobStatus() == JobStatus.QUEUING ||
                jobStatus.getJobStatus() == JobStatus.TRANSFER;
    }
    public boolean isNoEndPoint() {
		return isNoEndPoint;
	}

	public void setNoEndPoint(boolean isNoEndPoint) {
		this.isNoEndPoint = isNoEndPoint;
	}

	public boolean isApiCallerFeature() {
        return apiCallerFeature;
    }

    public void setApiCallerFeature(boolean apiCallerFeature) {
        this.apiCallerFeature = apiCallerFeature;
    }
    
	/**
	 * The constant is compared first, so a null type gives false.
	 */
	public boolean isIngestion() 
	{
	    return JobType.INGEST.equals(type);
    }
	 
	 /**
	  * Formats tasks as "[partner:name, ...]"; for example, two tasks P1/A and P2/B give "[P1:A,
	  * P2:B]", with the trailing ", " removed by the substring call. An empty collection gives ""
	  * rather than "[]".
	  */
	 public static String toString(Collection<UITask> tasks)
	 {
	        if (CollectionUtils.isEmpty(tasks))
	            return "";

	        StringBuilder sb = new StringBuilder("[");

	        for (UITask task : tasks) {
	            sb.append(task.getPartnerName() + ":" + task.getName() + ", ");
	        }

	        String str = sb.toString();

	        str = str.substring(0, str.length() - 2);
	        str += "]";

	        return str;
	 }

	 /**
	  * Builds an enabled task with one blank endpoint, so getEndpoint returns an object instead of
	  * null.
	  */
	 public static UITask createEmptyModel()
	 {
	    	UITask ut = new UITask ();

	    	ut.setEnabled(true);

	    	UIEndPoint uep = new UIEndPoint ();
	    	ut.setEndpoint(uep);

	    	return ut;
	 }

	 /**
	  * Returns the first task whose uuid equals the given string, or null; a null string matches
	  * nothing.
	  */
	 public static UITask filterById(final List<UITask> result, final String selectedTaskId) {
			for (UITask t : result)				
				if (selectedTaskId != null && selectedTaskId.equals(t.getUuid()))
					return t;
			
			return null;
		}
	

    /**
     * The metadata enhancer plugin of this task: the "MEPluginName" entry of its settings, or null
     * for a task that enhances nothing.
     */
    public String getEnhancerFormatName() {
        if (taskSettings == null) {
            return null;
        }
        // Values come from a HashMap, so when several settings name a plugin, which one is
        // returned does not follow insertion order.
        for (UITaskSetting ts : taskSettings.values()) {
            Object name = ts.getSetting() == null ? null : ts.getSetting().get("MEPluginName");
            // Whitespace-only names are skipped, but the returned name is not trimmed; for
            // example, " abc " comes back with its spaces.
            if (name != null && !name.toString().trim().isEmpty()) {
                return name.toString();
            }
        }
        return null;
    }

    /** True for a metadata enhancement task, one whose settings name an enhancer plugin. */
    public boolean isEnhancer() {
        return getEnhancerFormatName() != null;
    }
}
