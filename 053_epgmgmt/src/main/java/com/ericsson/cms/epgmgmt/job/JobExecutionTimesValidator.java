/*
 * Decides whether a task has reached its daily run limit. The limit is read from the task's
 * "TaskExecutionTimesLimit" setting and compared with the number of the task's completed jobs
 * whose end date falls today. A limit of 0, which is also the result when the setting is missing
 * or not a number, means no limit. jobManager must be injected before use.
 */
package com.ericsson.cms.epgmgmt.job;

import com.ericsson.cms.epgmgmt.entity.JobFilter;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.TaskSetting;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.service.IJobManager;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;

import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class JobExecutionTimesValidator {
    private static final Logger LOGGER = LoggerFactory.getLogger(JobExecutionTimesValidator.class);

    private static final long  NO_EXE_LIMIT = 0L; // 0 means no limit

    protected static final String KEY_EXE_TIMES_LIMIT = "TaskExecutionTimesLimit";

    private IJobManager jobManager;



    public boolean haveExceededTimesLimit(Task task) {

        long exeLimit = extractSettingOfExecutionTimesLimit(task);
        if (exeLimit == NO_EXE_LIMIT) {
            return false;
        }
        // The limit is reached once the count equals it: with a limit of 3, three completed runs
        // today give true and two give false.
        return fetchCompletedJobsCountToday(task) >= exeLimit;
    }



    private long extractSettingOfExecutionTimesLimit(Task task) {
        long exeLimit = NO_EXE_LIMIT;
        // The value is read under the same key inside the setting's JSON, so
        // {"TaskExecutionTimesLimit": 5} gives 5. If several settings share the key, the last one
        // wins.
        for (TaskSetting ts : task.getTaskSettings()) {
            if (KEY_EXE_TIMES_LIMIT.equals(ts.getKey())) {
                Map<String, Object> settings = JsonUtil.parseJsonToMapQuietly(ts.getSetting());
                exeLimit = NumberUtils.toLong(ObjectUtils.toString(settings.get(KEY_EXE_TIMES_LIMIT)), 0L);
            }
        }
        LOGGER.debug(KEY_EXE_TIMES_LIMIT + " config value: " + exeLimit);
        return exeLimit;
    }

    /**
     * Counts the jobs of the task that completed today.
     * @return long
     */
    private long fetchCompletedJobsCountToday(Task task) {
        // "Today" runs from 00:00:00 to 23:59:59 in the JVM's default time zone.
        DateTime startOfToday = (new DateTime()).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0);
        DateTime endOfToday = (new DateTime()).withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59);
        // The count is restricted to this partner, task type, task id and COMPLETED status,
        // matched by end date.
        JobFilter jobFilter = new JobFilter(task.getPartner().getId(), task.getType().name());
        jobFilter.setDate(startOfToday.getMillis(), endOfToday.getMillis());
        jobFilter.setTaskId(task.getId());
        jobFilter.setStatus(JobStatusEnum.COMPLETED.name());

        long exeTimes = jobManager.countBasedOnEndDate(jobFilter);
        LOGGER.debug("Executed times: " + exeTimes);
        return exeTimes;
    }



    @Autowired
    public void setJobManager(IJobManager jobManager) {
        this.jobManager = jobManager;
    }

}
