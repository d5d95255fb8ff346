/*
 * Callback with four message methods by severity, plus setters for a numeric source id and a
 * source type string.
 */
package com.ericsson.epgmgr.plugin;

/**
 * 
 *EPG Manager加载调用插件时回调该接口，记录插件的日志信息
 *
 */
public interface IEPGPluginLogger {
	public void logInformation(String message);

	public void logWarning(String message);

	public void logError(String message);

	public void logCritical(String message);
	
	public void setSourceId(long sourceId);
	
	public void setSourceType(String sourceType);
}
