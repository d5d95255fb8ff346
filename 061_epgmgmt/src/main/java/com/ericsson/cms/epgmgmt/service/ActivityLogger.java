/*
 * Hands out one shared alarm activity log manager. The bean is looked up from the application
 * context on first use and then cached, and setInstance replaces the cached value without taking
 * the lock.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.lifecycle.ApplicationContextUtil;

/**
 * Wrapper giving static access to the alarm activity log manager bean.
 */
public final class ActivityLogger {

    private static IAlarmActivityLogManager instance = null;

    public static synchronized IAlarmActivityLogManager getInstance() {
        if (instance == null) {
            instance = ApplicationContextUtil.getBean(
                    "alarmActivityLogManager",
                    IAlarmActivityLogManager.class);
        }
        return instance;
    }

    public static void setInstance(IAlarmActivityLogManager instance) {
        ActivityLogger.instance = instance;
    }
}
