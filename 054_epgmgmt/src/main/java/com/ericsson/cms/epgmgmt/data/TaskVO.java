/*
 * Wraps a Task as a JAXB task element, copying its channels, backup endpoint, settings and plugin
 * property values into its own collections. The channel list is the main store of endpoints. A
 * single endpoint read into the endpoint field is merged into that list each time getEndpoints
 * runs, so the channels element includes it. setEndpoint works on the list, not on that field.
 */
package com.ericsson.cms.epgmgmt.data;

import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.PluginPropertyValue;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.TaskSetting;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * JAXB-object for presenting <code>Task</code>
 * 
 */
@XmlRootElement(name="task")
public class TaskVO extends TaskReference {
	
	private Endpoint backupEndpoint;
	
	@XmlElement(name="endpoint")
	private Endpoint endpoint;
	
	private List<Endpoint> endpoints = Lists.newArrayList();
	
	private EpgFormatReference epgFormat;
	
	private Set<TaskSetting> taskSettings;
	
	private List<PluginPropertyValue> pluginPropertyValues;

	public TaskVO() {
	}
	
	/**
	 * Fills new containers from the task rather than sharing its collections, though the elements
	 * themselves are the task's own objects.
	 */
	public TaskVO(Task task, String url) {
		super(task);
		setHref(url);
		
		endpoints.addAll(task.getEndpoints());
				
		backupEndpoint = task.getBackupEndpoint();
		
		taskSettings = new HashSet<TaskSetting>(task.getTaskSettings());
		
		pluginPropertyValues = new ArrayList<PluginPropertyValue>();
		// Plugin values are added only when CollectionUtils.isEmpty reports false, so a task
		// without any still yields an empty list, not null.
		if (!CollectionUtils.isEmpty(task.getPluginPropertyValues())) {
			pluginPropertyValues.addAll(task.getPluginPropertyValues());
		}
	}
	
	/**
	 * Replaces every channel with the given one and leaves the endpoint field as it was, so a
	 * non-null field is added back by the next getEndpoints call.
	 */
	public void setEndpoint(Endpoint endpoint) {
		this.endpoints.clear();
		this.endpoints.add(endpoint);
	}
	
	@XmlElementWrapper(name = "channels")
	@XmlElement(name = "channel")
	public List<Endpoint> getEndpoints() {
		syncEndpointAndChannels();
		return endpoints;
	}
	
	@XmlTransient
	public Endpoint getEndpoint() {
		return this.endpoint;
	}

	/**
	 * Keeps the caller's list itself, so a later getEndpoints call may add to that list.
	 */
	public void setEndpoints(List<Endpoint> endpoints) {
		this.endpoints = endpoints;
	}
	
	@XmlTransient
	public boolean isMultipleEndpoints() {
		return this.endpoints.size() > 1;
	}

	@XmlTransient
	public EpgFormatReference getEpgFormat() {
		return epgFormat;
	}
	
	public void setEpgFormat(EpgFormatReference epgFormat) {
		this.epgFormat = epgFormat;
	}

	@XmlElementWrapper(name="taskSettings")
	@XmlElement(name="taskSetting")
	public Set<TaskSetting> getTaskSettings() {
		return taskSettings;
	}
	
	public void setTaskSettings(Set<TaskSetting> taskSettings) {
		this.taskSettings = taskSettings;
	}
	
	@XmlElementWrapper(name="pluginPropertyValues")
	@XmlElement(name="pluginPropertyValue")
	public List<PluginPropertyValue> getPluginPropertyValues() {
		return pluginPropertyValues;
	}
	
	@XmlElement
	public Endpoint getBackupEndpoint() {
		return backupEndpoint;
	}

	public void setBackupEndpoint(Endpoint backupEndpoint) {
		this.backupEndpoint = backupEndpoint;
	}

	public void setPluginPropertyValues(
			List<PluginPropertyValue> pluginPropertyValues) {
		this.pluginPropertyValues = pluginPropertyValues;
	}

	private void syncEndpointAndChannels() {
		// The contains check relies on Endpoint equality and stops repeated calls from adding the
		// same endpoint twice.
		if (endpoint != null && !endpoints.contains(endpoint)) {
			endpoints.add(endpoint);
		}
	}
}
