/*
 * Decides whether a jBPM work-order step passes or fails by counting its executions in the process
 * variable retry_time and throwing until that count reaches a threshold read from another process
 * variable. Each retry after the first leaves an empty marker file named retry.<count>.<millis> in
 * a directory built from a configured location variable, the title id and the process instance id.
 * The two String fields are injected names of process variables, not the values themselves.
 */
package com.ericsson.cms.action;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class PassOrFailForDistributionRetryAction implements ActionHandler {

	private static final long serialVersionUID = -4299083404608899394L;

	private static final Logger logger = LogManager.getLogger(PassOrFailForDistributionRetryAction.class);

	private static final String VAR_TITLE_ID = "titleId";

	private static final String VAR_CURRENT_RETRY_TIMES = "retry_time";

	/**
	 * Name of the process variable holding the threshold, whose value must parse as an integer.
	 */
	private String failedTimes;
	private String logFileLocation;

	@Override
	public void execute(ExecutionContext context) throws Exception {
		Integer currentRetryTime = Integer.valueOf(context.getVariable(VAR_CURRENT_RETRY_TIMES).toString());
		Integer failedTimes = Integer.valueOf(context.getVariable(getFailedTimes()).toString());
		String logFileParentPath = getLogFileParentPath(context);

		logger.debug("Configured Failed Times: " + failedTimes
				+ "; Current Retry Time: " + currentRetryTime
				+ "; Log Files Path: " + logFileParentPath);

		// 1. create a retry log file unless this is the first attempt
		if (currentRetryTime > 0) {
			generateLogFile(logFileParentPath, currentRetryTime);
		}

		// 2. plus one for the retry time
		context.setVariable(VAR_CURRENT_RETRY_TIMES, currentRetryTime + 1);

		// 3. failed if the configured failed times more than current retry times
		if (currentRetryTime < failedTimes) {
			// With a threshold of 2, the runs with retry_time 0 and 1 throw and the run with
			// retry_time 2 passes, so the step succeeds on its third execution.
			throw new Exception(
					context.getProcessInstance()
					+ ", fail work order according to the configuration.");
		}
	}

	private void generateLogFile(String logFileParentPath, int currentRetryTime) throws Exception {
		String fileName = logFileParentPath + File.separator + "retry." + currentRetryTime + "." + getTimestamp();
		File logFile = new File(fileName);
		// mkdirs creates the whole title and work-order directory on the first retry, because
		// createNewFile cannot create a file whose parent is missing.
		if (!logFile.getParentFile().exists()) {
			logFile.getParentFile().mkdirs();
		}
		
		guaranteeCreateFile(logFile);
	}
	
	private String getTimestamp() {
		return String.valueOf(System.currentTimeMillis());
	}
	
	private void guaranteeCreateFile(File logFile) throws Exception {
		int MAX_RETRY = 5;
		int i = 1;
		// Makes up to five createNewFile attempts, 500 ms apart, and stops as soon as the file
		// exists.
		while (i <= MAX_RETRY && !logFile.exists()) {
			logger.debug("Try create the file: " + logFile + ", try time: " + i);
			if (i > 1) {
				TimeUnit.MILLISECONDS.sleep(500);
			}
			logFile.createNewFile();
			i++;
		}
		
	}

	private String getLogFileParentPath(ExecutionContext context) {
		String fileLocation = context.getVariable(getLogFileLocation()).toString();
		String titleId = context.getVariable(VAR_TITLE_ID).toString();
		Long workOrderId = context.getProcessInstance().getId();
		return fileLocation + File.separator + titleId + "_" + workOrderId;
	}

	public String getFailedTimes() {
		return failedTimes;
	}

	public void setFailedTimes(String failedTimes) {
		this.failedTimes = failedTimes;
	}

	public String getLogFileLocation() {
		return logFileLocation;
	}

	public void setLogFileLocation(String logFileLocation) {
		this.logFileLocation = logFileLocation;
	}
}
