/*
 * Translates execution-log requests and job records for the UI. createJobFilter and
 * createPageFeature turn an ExecutionLogFilter into the job query and paging filters.
 * createExectionLog builds a UIExecutionLog from a JobEntity. Along the way it checks whether the
 * task still exists, formats the duration, and resolves comment message keys with the job's run-on
 * values. It also parses step records from the job's JSON step info and joins resource-bundle
 * error text with the raw error message. Durations are rendered by getTimeDescription as hours,
 * minutes and seconds.
 */
package com.ericsson.cms.epgmgmt.server.utils;

import com.ericsson.cms.epgmgmt.client.model.ExecutionLogFilter;
import com.ericsson.cms.epgmgmt.client.model.UIExecutionLog;
import com.ericsson.cms.epgmgmt.client.model.UIExecutionStep;
import com.ericsson.cms.epgmgmt.dto.JobCommentsDto;
import com.ericsson.cms.epgmgmt.entity.JobEntity;
import com.ericsson.cms.epgmgmt.entity.JobFilter;
import com.ericsson.cms.epgmgmt.entity.PageFilter;
import com.ericsson.cms.epgmgmt.job.JobStep;
import com.ericsson.cms.epgmgmt.lifecycle.ApplicationContextUtil;
import com.ericsson.cms.epgmgmt.service.IJobManager;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.util.ResourceBundleUtil;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ExecutionLogUtil {
    private static Logger logger = LoggerFactory.getLogger(ExecutionLogUtil.class);
    private static final int INIT_CAP = 200;

    private static final int SECONDS_PER_MINUTE = 60;
    private static final int MINUTE_PER_HOUR = 60;

    private static final int MS_PER_MINUTE = 60 * 1000;
    /**
     * Works out to 3,600,000 milliseconds per hour.
     */
    private static final int MS_PER_HOUR = MS_PER_MINUTE * MINUTE_PER_HOUR;
    private static final int MS_PER_SECOND = 1000;

    private ExecutionLogUtil() {
    }

    public static JobFilter createJobFilter(ExecutionLogFilter filter) {
        JobFilter jobFilter = new JobFilter(filter.getPartnerId(), filter.getPartnerType());

        // A blank start or end date becomes 0 rather than a parsed time.
        long startDate = getTime(filter.getStartDate());
        long endDate = getTime(filter.getEndDate());
        jobFilter.setDate(startDate, endDate);
        jobFilter.setTaskId(filter.getTaskId());
        jobFilter.setStatus(filter.getStatus());
        
        return jobFilter;
    }
    
    private static long getTime(String date) {
        if(StringUtils.isBlank(date)) {
            return 0l;
        }
        // Parses with the short date format of StandardDateFormatConverter. A non-blank string
        // that fails to parse is handled however that converter handles it.
        return StandardDateFormatConverter.toDateWithShortFormat(date).getTime();
    }

    public static PageFilter createPageFeature(ExecutionLogFilter filter) {
        PageFilter pageFilter = new PageFilter();
        pageFilter.setPageNumber(filter.getPageNumber());
        pageFilter.setPageSize(filter.getPageSize());
        pageFilter.setSortProperty(filter.getSortProperty(), filter.isAscending());

        return pageFilter;
    }

    public static UIExecutionLog createExectionLog(JobEntity job, ITaskManager taskManager, IJobManager jobManager) throws Exception {
        UIExecutionLog executionLog = new UIExecutionLog();
        executionLog.setId(job.getId());
        executionLog.setJobType(job.getType().toString());
        executionLog.setPartnerId(job.getPartnerId());
        executionLog.setStartDate(StandardDateFormatConverter.toString(job.getStartDate()));
        executionLog.setEndDate(toDateFormatStr(job.getEndDate()));
        executionLog.setStatus(job.getStatus().toString());
        executionLog.setTaskId(job.getTaskId());
        executionLog.setTaskName(job.getTaskName());
        // A failure of the task-existence check is logged and otherwise ignored, so the log is
        // then not marked deleted.
        try {
            if(!taskManager.isTaskExist(job.getTaskId())) {
                executionLog.setDeleted(true);
            }
        } catch (Exception e) {
            logger.warn("Catch an exception", e);
        }
        // The end date string is empty when the job has no end date, per toDateFormatStr, so
        // unfinished jobs get no execution time.
        if(StringUtils.isNotBlank(executionLog.getStartDate()) && StringUtils.isNotBlank(executionLog.getEndDate())) {
            executionLog.setExecutionTime(getTimeDescription(job.getEndDate().getTime() - job.getStartDate().getTime()));
        }
        executionLog.setRunOn(job.getRunOn());
        
        // Comments are added before steps. Both can throw, from JSON parsing or the recovered-job
        // lookup, and that aborts the whole conversion.
        addComment(job, jobManager, executionLog);
        
        addStepInfo(job, executionLog);
        
        executionLog.setErrorKey(job.getErrorKey());
        executionLog.setErrorMessage(convertErrorMessage(job));
        
        return executionLog;
    }

    private static String toDateFormatStr(Date date) {
        return (date != null ? StandardDateFormatConverter.toString(date) : "");
    }

    private static void addStepInfo(JobEntity job, UIExecutionLog executionLog) throws Exception {
        JobStep[] steps = new JobStep[] {};
        // Blank step info leaves the empty array, so the log gets an empty step list rather than
        // null.
        if(StringUtils.isNotBlank(job.getStepInfo())) {
            steps = JsonUtil.readArray(job.getStepInfo(), JobStep.class);
        }
        List<UIExecutionStep> uisteps = new ArrayList<UIExecutionStep>();
        for (JobStep step : steps) {
            UIExecutionStep uiStep = new UIExecutionStep();
            uiStep.setEndDate(step.getEndDate() != null ? StandardDateFormatConverter.toString(step.getEndDate()) : "");
            uiStep.setStartDate(StandardDateFormatConverter.toString(step.getStartDate()));
            uiStep.setName(step.getStepName());
            uiStep.setStatus(step.getStatus().toString());
            // A step without an end date gets a duration of 0, which getTimeDescription renders as
            // "< 1 second".
            long duration = step.getEndDate() == null ? 0l : step.getEndDate().getTime() - step.getStartDate().getTime();
            uiStep.setExecutionTime(getTimeDescription(duration));

            uisteps.add(uiStep);
        }
        executionLog.setSteps(uisteps);
    }

    private static void addComment(JobEntity job, IJobManager jobManager, UIExecutionLog executionLog) throws Exception {
        JobCommentsDto dto = getCommentsDto(job.getComments());
        if(StringUtils.isNotBlank(dto.getComments())) {

            Object[] args;
            // Message arguments are the job's run-on value, plus the run-on value of the
            // recovered-from job when one is recorded. That job is fetched through jobManager.
            if(dto.getRecoveredFrom() == null) {
                args = new Object[] { job.getRunOn() };
            } else {
                args = new Object[] { job.getRunOn(), jobManager.getJob(dto.getRecoveredFrom()).getRunOn() };
            }
            // The trimmed comment text is split on commas into message keys. Each key is resolved
            // with the same arguments.
            executionLog.setComments(getComments(dto.getComments().trim().split(","), args));
        }
    }

    public static String convertErrorMessage(JobEntity job) {
        StringBuilder sb = new StringBuilder(200);
        // Bundle text is appended only when the key is present in the bundle. The raw message is
        // still prefixed with CR LF when no bundle text was added: key missing plus message "x"
        // gives "\r\nx".
        if (StringUtils.isNotBlank(job.getErrorKey()) && ResourceBundleUtil.containsKey(job.getErrorKey())) {
            sb.append(ResourceBundleUtil.getString(job.getErrorKey()));
        }
        
        if (StringUtils.isNotBlank(job.getErrorMessage())) {
            sb.append("\r\n").append(job.getErrorMessage());
        }
        
        return sb.toString();
    }

    private static String getTimeDescription(long time) {
        StringBuilder builder = new StringBuilder();

        // An example: 3,725,000 ms gives hours 1, minutes 62 % 60 = 2, and seconds 3725 % 60 = 5.
        // That produces "1 hours 2 minutes 5 seconds ", with a trailing space. Zero-valued units
        // are omitted, so 60,000 ms gives "1 minutes ".
        if (time < MS_PER_SECOND) {
            return "< 1 second";
        }
        long hours = time / MS_PER_HOUR;
        long minutes = (time / MS_PER_MINUTE) % MINUTE_PER_HOUR;
        long seconds = (time / MS_PER_SECOND) % SECONDS_PER_MINUTE;
        if(hours > 0) {
            builder.append(hours).append(" hours ");
        }

        if(minutes > 0) {
            builder.append(minutes).append(" minutes ");
        }

        if(seconds > 0) {
            builder.append(seconds).append(" seconds ");
        }

        return builder.toString();
    }
    
    private static JobCommentsDto getCommentsDto(String comments) throws Exception{
        if(StringUtils.isBlank(comments)) {
            // Blank comments yield an empty DTO, whose blank comments make addComment add nothing.
            return new JobCommentsDto();
        }
        return JsonUtil.readObject(comments, JobCommentsDto.class);
        
    }
    
    private static String getComments(String[] keys, Object[] args) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            builder.append(ApplicationContextUtil.getMessage(keys[i], args));
            if (i != keys.length - 1) {
                // The separator is the four characters backslash, r, backslash, n. This differs
                // from the real CR LF used in convertErrorMessage.
                builder.append("\\r\\n");
            }
        }
        return builder.toString();
    }
}
