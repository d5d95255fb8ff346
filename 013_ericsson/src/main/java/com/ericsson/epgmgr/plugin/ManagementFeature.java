/*
 * Management contract for a plugin. The host passes it data sources by bean name, a job id and a
 * StatusMonitor, asks it to cancel, and reads back a status map. The constant is a property key
 * string.
 */
package com.ericsson.epgmgr.plugin;

import java.util.Map;

import javax.sql.DataSource;

/**
 * 
 * 插件管理接口
 * 
 */
public interface ManagementFeature {

	public static final String IS_CAN_CANCEL_PROPERTY_KEY = "isCanCancelPluginKey";

	public void addDataSource(String beanName, DataSource ds);

	public void setJobId(String jobId);

	public void cancel();
	
	public void setStatusMonitor(StatusMonitor statusMonitor);
	
	public Map<String, Object> getPluginStatus();
}
