/*
 * Plain result bean for a missing-data analysis. It carries the task id, plugin key, the
 * identifiers to run again, the current identifier, the endpoint infos, a day configuration string
 * and free-text comments. Each field stays 0 or null until its setter is called.
 */
package com.ericsson.epgmgr.plugin;

import java.util.List;

public class PluginAnalyseDataResult {
	private long taskId;
	private String pluginKey;
	private List<String> missingIdentifys;//存储缺失或者需要重新执行的identify
	private String currentIdentify;//记录当前的应该执行的identify
	/**
	 * Held by reference: the getter returns the same list that was set, so any change made through
	 * it shows up here.
	 */
	private List<EndpointInfo> endpointInfos;
	private String missingDataDayConfigValue;
	private String comments;

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public String getPluginKey() {
		return pluginKey;
	}

	public void setPluginKey(String pluginKey) {
		this.pluginKey = pluginKey;
	}

	public List<EndpointInfo> getEndpointInfos() {
		return endpointInfos;
	}

	public void setEndpointInfos(List<EndpointInfo> endpointInfos) {
		this.endpointInfos = endpointInfos;
	}

	public String getCurrentIdentify() {
		return currentIdentify;
	}

	public void setCurrentIdentify(String currentIdentify) {
		this.currentIdentify = currentIdentify;
	}

	public List<String> getMissingIdentifys() {
		return missingIdentifys;
	}

	/**
	 * Stores the given list itself rather than a copy.
	 */
	public void setMissingIdentifys(List<String> missingIdentifys) {
		this.missingIdentifys = missingIdentifys;
	}

	public String getMissingDataDayConfigValue() {
		return missingDataDayConfigValue;
	}

	public void setMissingDataDayConfigValue(String missingDataDayConfigValue) {
		this.missingDataDayConfigValue = missingDataDayConfigValue;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}
	
}
