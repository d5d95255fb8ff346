/*
 * Runs a scheduled EPG task when Quartz fires it: the job data map holds the task under "TASK" and
 * its executor under "ITaskJobExecutor", and every other entry goes, together with the fire time,
 * to the executor's startTask as extra parameters.
 */
package com.ericsson.cms.epgmgmt.camel.quartz;

import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.service.ITaskJobExecutor;

import java.util.HashMap;
import java.util.Map;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Implementation of {@link Job}, uses to execute task.
 *
 *
 */
public class SimpleJob implements Job {
	/** the extra parameter
	 * */
	public static final String KEY_TRIGGER_TIME = "trigger.time";
	
	public static final String KEY_COMMENTS = "comments";
	
	public static final String KEY_RECOVERED_FROM = "recovered.from";
	
	public static final String KEY_FIRST_TRIGGER_TIME = "first.trigger.time";
	
	public static final String KEY_MARKED_FOR_RECOVERY = "marked.for.recovery";
	
	public void execute(JobExecutionContext context) throws JobExecutionException {
		JobDataMap dataMap = context.getJobDetail().getJobDataMap();
		Task task = (Task) dataMap.get("TASK");
		ITaskJobExecutor taskExecutor = (ITaskJobExecutor) dataMap.get("ITaskJobExecutor");
		// construct the extra parameter
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(KEY_TRIGGER_TIME, context.getFireTime());
		// Copied after the fire time is stored, so a data-map entry under KEY_TRIGGER_TIME
		// replaces that fire time.
		params.putAll(dataMap);
		params.remove("TASK");
		params.remove("ITaskJobExecutor");
		// A first trigger time already in the data map is kept; without one, this fire counts as
		// the first.
		if (!params.containsKey(KEY_FIRST_TRIGGER_TIME)) {
			// no first trigger time given, use the current fire time
			params.put(KEY_FIRST_TRIGGER_TIME, context.getFireTime());
		}
		taskExecutor.startTask(task, params);
	}

}
