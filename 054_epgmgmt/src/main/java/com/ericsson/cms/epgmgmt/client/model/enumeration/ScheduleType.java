package com.ericsson.cms.epgmgmt.client.model.enumeration;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * How often a scheduled task runs: every day, on days of the week, or on days of the month.
 */
public enum ScheduleType implements IsSerializable {
    DAILY("Daily", "scheduleTypeDaily"),
    WEEKLY("Weekly", "scheduleTypeWeekly"),
    MONTHLY("Monthly", "scheduleTypeMonthly");

    private final String name;

    private final String localizeKey;

    ScheduleType(String name, String key) {
        this.name = name;
        this.localizeKey = key;
    }

    @Override
    public String toString() {
        return name;
    }

    public static ScheduleType fromValue(String value) {
        for (ScheduleType t : values()) {
            if (t.toString().equalsIgnoreCase(value)) {
                return t;
            }
        }
        throw new IllegalArgumentException("Unknow enumeration value [" + value + "]");
    }

    public String getLocalizeKey() {
        return localizeKey;
    }
}
