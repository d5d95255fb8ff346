/*
 * Writes a plugin's logs through two java.util.logging loggers: an error log in a file named by a
 * timestamp and a process log named after the plugin, both kept in one folder. The full
 * constructor builds both loggers first and then checks the folder, writing any result to the
 * process log. At the end, closeAndRenameZipLog closes both files, renames the error log after the
 * error days, zips it and deletes the renamed copy.
 */
package com.ericsson.epgmgr.plugin;

import com.ericsson.cms.epgmgmt.utility.misc.SimpleLogger;
import com.ericsson.cms.epgmgmt.utility.misc.Timestamper;
import com.ericsson.cms.epgmgmt.utility.misc.ZipUtils;
import com.ericsson.epgmgr.plugin.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class PluginSimpleLogger extends SimpleLogger implements IEPGPluginSimpleLogger{
	/**
	 * Records only zip failures from closeAndRenameZipLog; plugin messages go to the
	 * java.util.logging loggers instead.
	 */
	private static Logger logger = LoggerFactory.getLogger(PluginSimpleLogger.class);
	private String pluginLogErrorDataLogForder;
	private String pluginLogErrorDataLogName;
	private String pluginLogProcessInfoLogForder;
	private String pluginLogProcessInfoLogName;
	private java.util.logging.Logger pluginErrorLog;
	private java.util.logging.Logger pluginInfoLog;
	private String errorLogPathName;
	private String zipFileName;
	private String processLogPathName;
	
	private static final String FILE_SEPARATOR = File.separator;
	
	public PluginSimpleLogger(String pluginName, String logPath, String spaceOrDays) throws IOException{
		initPluginSimpleLogger(pluginName, logPath);
		// Must run after init, because it writes to pluginInfoLog, which init assigns.
		checkLogFolderAndLogIt(logPath, spaceOrDays);
	}
	
	/**
	 * Fallback with no files: both getters return the same logger, named PluginSimpleLogger, and
	 * every path field stays null.
	 */
	public PluginSimpleLogger(){
		this.pluginErrorLog = java.util.logging.Logger.getLogger("PluginSimpleLogger");
		this.pluginInfoLog = pluginErrorLog;
	}
		
	public void initPluginSimpleLogger(String pluginName, String logPath) throws IOException{

		String localFolder = logPath;
		
		File logFolder = new File(localFolder);
		// Creates the folder and any missing parents before the log files are placed in it.
		if (!logFolder.exists()) logFolder.mkdirs();
		
		//error log
		File errorFile = new File(localFolder + FILE_SEPARATOR + Timestamper.now() + ".log");
		// The absolute path is kept so closeAndRenameZipLog can find and rename this file later.
		errorLogPathName = errorFile.getAbsolutePath();
		pluginLogErrorDataLogForder = errorFile.getParent();
		pluginLogErrorDataLogName = errorFile.getName();
		//summary log
		processLogPathName = localFolder + FILE_SEPARATOR + pluginName + "_process.log";
		File summaryFile = new File(processLogPathName);
		pluginLogProcessInfoLogForder = summaryFile.getParent();
		pluginLogProcessInfoLogName = summaryFile.getName();
		this.pluginErrorLog = createLogger(pluginLogErrorDataLogForder, pluginLogErrorDataLogName, true, true);
		this.pluginInfoLog = createLogger(pluginLogProcessInfoLogForder, pluginLogProcessInfoLogName, false, false);
		
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd:HH:mm:ss");
		String fileHeaderRow = "------------- " + sf.format(new Date()) + " -------------- ";
		// The dated separator row goes only to the error log, at FINE level.
		this.pluginErrorLog.log(Level.FINE, fileHeaderRow);
	}
	
	public void checkLogFolderAndLogIt(String logPath, String spaceOrDays){
		String info = SimpleLogger.checkLogFolder(logPath, spaceOrDays);
		// Only a result that StringUtils.isNotBlank accepts is written, as SEVERE, to the process
		// log; anything else writes nothing.
		if( StringUtils.isNotBlank(info) ){
			this.pluginInfoLog.log(Level.SEVERE, info);
		}
	}
	
	public java.util.logging.Logger errorLog(){
		return this.pluginErrorLog;
	} 
	
	public java.util.logging.Logger processLog(){
		return this.pluginInfoLog;
	}
	
	@Override
	public void closeLog(){
		close(pluginLogErrorDataLogForder + pluginLogErrorDataLogName);
		close(pluginLogProcessInfoLogForder + pluginLogProcessInfoLogName);
	}
	
	@Override
	public void closeAndRenameZipLog(Set<String> errorDays) {
		// Closing first releases both log files before the error log is renamed and zipped.
		this.closeLog();
		String errorDaysInfo = "NO_ERROR";
		// A null or empty errorDays keeps NO_ERROR, giving a name that starts with
		// Error-NO_ERROR-.
		if(!CollectionUtils.isEmpty(errorDays)){
			Object[] days = errorDays.toArray();
			// With several days, only the first and last in the set's iteration order are used:
			// d1, d2, d3 give d1TOd3, so the range comes out sorted only if the set itself is
			// sorted, such as a TreeSet.
			if(days.length > 1){
				errorDaysInfo = days[0].toString() + "TO" + days[days.length-1].toString();
			} else{
				errorDaysInfo = days[0].toString();
			}
				
		}
		
		errorDaysInfo = "Error-"+errorDaysInfo;
		
		File errorFile = new File(errorLogPathName);
		// Example: error log T.log in /logs with errorDays {d1} becomes /logs/Error-d1-T.log.
		String newErrorDaysLogFileName = pluginLogErrorDataLogForder + FILE_SEPARATOR + errorDaysInfo + "-" + errorFile.getName();
		File newFile = new File(newErrorDaysLogFileName);
		errorFile.renameTo(newFile);
		
		SimpleDateFormat dtFormatter = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
		// A name preset through setZipFileName wins; otherwise the zip sits beside the renamed log
		// with a yyyyMMdd'T'HHmmss suffix.
		if(this.getZipFileName() == null){
			this.zipFileName = newErrorDaysLogFileName + "_" + dtFormatter.format(new Date()) + ".zip";
		}
		try {
			ZipUtils.creatZipFile(newFile, zipFileName);
			// The renamed plain log is deleted only after the zip call returns without throwing.
			newFile.delete();
		} catch (Exception e) {
			// Zip errors do not propagate; the renamed error log is kept when zipping fails.
			logger.error(e.getMessage(),e);
		}
	}

	public String getZipFileName() {
		return zipFileName;
	}

	public void setZipFileName(String zipFileName) {
		this.zipFileName = zipFileName;
	}

	public String getErrorLogPathName() {
		return errorLogPathName;
	}

	public String getProcessLogPathName() {
		return processLogPathName;
	}

}
