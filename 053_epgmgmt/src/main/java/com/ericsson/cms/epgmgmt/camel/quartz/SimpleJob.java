/*
 * Runs as the Quartz job for every scheduled task. It reads the task and the executor that the
 * scheduler stored in the job data map, turns the rest of that map into a parameter map with
 * fire-time entries, and passes both to the executor. The public keys name entries that may travel
 * in that map.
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

public class SimpleJob implements Job {
    public static final String KEY_TRIGGER_TIME = "trigger.time";
    public static final String KEY_COMMENTS = "comments";
    public static final String KEY_RECOVERED_FROM = "recovered.from";
    public static final String KEY_FIRST_TRIGGER_TIME = "first.trigger.time";

    public static final String KEY_MARKED_FOR_RECOVERY = "marked.for.recovery";
    public static final String KEY_TASK_ORDER = "task.order";
    public static final String KEY_PROVIDER_ID = "provider.id";
    public static final String KEY_IS_RECOVER = "is.recover";
    public static final String KEY_ETVLITE_INGEST_DATA = "etvlite.ingest.data";

    public void execute(JobExecutionContext context) throws JobExecutionException {
        JobDataMap dataMap = context.getJobDetail().getJobDataMap();
        Task task = (Task) dataMap.get("TASK");
        ITaskJobExecutor taskExecutor = (ITaskJobExecutor) dataMap.get("ITaskJobExecutor");
        // The fire time goes in first, so a trigger.time entry already in the data map replaces it
        // when the map is copied in below.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(KEY_TRIGGER_TIME, context.getFireTime());
        params.putAll(dataMap);
        // The task and the executor are taken out so that the executor receives only plain
        // parameters.
        params.remove("TASK");
        params.remove("ITaskJobExecutor");
        // A first.trigger.time carried in the data map, for example through the params of a
        // one-off run, is kept; otherwise the current fire time becomes the first trigger time.
        if (!params.containsKey(KEY_FIRST_TRIGGER_TIME)) {
            params.put(KEY_FIRST_TRIGGER_TIME, context.getFireTime());
        }

        taskExecutor.startTask(task, params);
    }
}
