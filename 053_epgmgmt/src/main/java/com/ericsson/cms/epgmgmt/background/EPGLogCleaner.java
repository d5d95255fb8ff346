package com.ericsson.cms.epgmgmt.background;

import com.ericsson.cms.epgmgmt.config.IConfigurationService;
import com.ericsson.cms.epgmgmt.service.IAlarmActivityLogManager;
import com.ericsson.cms.epgmgmt.service.IJobManager;
import com.ericsson.cms.epgmgmt.utility.time.CalendarUtil;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The Class EPGLogCleaner is used to delete obsolete EPG task logs from DB.
 *
 */
public class EPGLogCleaner implements Runnable {


    /** The Constant JOB_LOG_ALIVE_TIME. */
    private static final String JOB_LOG_ALIVE_TIME = "taskJobLogAliveTime";

    /** The Constant ALARM_LOG_ALIVE_TIME. */
    private static final String ALARM_LOG_ALIVE_TIME = "alarmActivityLogAliveTime";

    /** The Constant LOGGER. */
    private static final Logger LOGGER = LoggerFactory.getLogger(EPGLogCleaner.class);

    /** The Constant DEFAULT_MONTH. */
    private static final int DEFAULT_MONTH = 3;

    /** The job manager. */
    private IJobManager jobManager;

    /** The alarm activity log manager. */
    private IAlarmActivityLogManager alarmActivityLogManager;

    /** The configuration service. */
    private IConfigurationService configurationService;

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        int jobMonth = DEFAULT_MONTH;
        int alarmMonth = DEFAULT_MONTH;
        // Both settings are read in one try. If the job setting fails, the alarm setting is never
        // read and both keep 3 months. If only the alarm setting fails, the job value already read
        // stays.
        try {
            jobMonth = configurationService.getInt(JOB_LOG_ALIVE_TIME);
            alarmMonth = configurationService.getInt(ALARM_LOG_ALIVE_TIME);
        } catch (Exception e) {
            LOGGER.warn("Can't find the taskJobLogAliveTime or alarmActivityLogAliveTime setting value, default value (3) is used.");
            LOGGER.debug(e.getMessage(), e);
        }

        // Job logs and activity logs have separate retention and are purged one after the other.
        // An exception from the job purge propagates and skips the activity log purge.
        Date aliveDate = CalendarUtil.monthsInPast(jobMonth);
        int result = jobManager.removeExpiredJob(aliveDate);
        LOGGER.info("EPG task execution logs that started before {} [{} record(s)] have been removed from EPG_JOB", aliveDate, result);
        aliveDate = CalendarUtil.monthsInPast(alarmMonth);
        result = alarmActivityLogManager.removeExpiredLogs(aliveDate);
        LOGGER.info("EPG activity logs that started before {} [{} record(s)] have been removed from ALARM_ACTIVITYLOG", aliveDate, result);
    }

    /**
     * Sets the job manager.
     *
     * @param jobManager the new job manager
     */
    @Autowired
    public void setJobManager(final IJobManager jobManager) {
        this.jobManager = jobManager;
    }

    /**
     * Sets the alarm activity log manager.
     *
     * @param alarmActivityLogManager the new alarm activity log manager
     */
    @Autowired
    public void setAlarmActivityLogManager(final IAlarmActivityLogManager alarmActivityLogManager) {
        this.alarmActivityLogManager = alarmActivityLogManager;
    }

    /**
     * @param configurationService
     *            the configurationService to set
     */
    @Autowired
    public void setConfigurationService(IConfigurationService configurationService) {
        this.configurationService = configurationService;
    }
}
