/*
 * Exposes separate java.util.logging loggers for process and error output, closing them, and
 * closing with renaming and zipping.
 */
package com.ericsson.epgmgr.plugin;

import java.util.Set;
import java.util.logging.Logger;

/**
 * 
 *EPG插件日志接口，所有插件需要适配该接口
 *
 */
public interface IEPGPluginSimpleLogger {
	
	public Logger processLog();
	
	public Logger errorLog();
	
	public void closeLog();
	
	public void closeAndRenameZipLog(Set<String> errorDays);

}
