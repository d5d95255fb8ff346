/*
 * Callback taking an integer progress value and single warning messages.
 */
package com.ericsson.epgmgr.plugin;

/**
 * 
 *EPG插件状态监听接口
 *
 */
public interface StatusMonitor {
	public void setProgress(int progress);
	
	public void addWarningMessage(String warning);
}
