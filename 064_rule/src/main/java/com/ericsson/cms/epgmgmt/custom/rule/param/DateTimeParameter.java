/*
 * A Parameter whose value is a java.sql.Timestamp, optionally bounded by an earliest and a latest
 * instant; a null bound leaves that side open.
 */
package com.ericsson.cms.epgmgmt.custom.rule.param;

import java.sql.Timestamp;

/**
 * This class defines Date/Time parameter type. It supports both earliest time
 * and latest time validation.
 */
public class DateTimeParameter extends Parameter {
    private Timestamp earliestTimestamp;
    private Timestamp latestTimestamp;

    public DateTimeParameter() {

    }

    public DateTimeParameter(String name, Object defaultVal, String desc,
            String errMessage) {
        // Leaves both bounds null, so any timestamp validates.
        this(name, defaultVal, null, null, desc, errMessage);
    }

    public DateTimeParameter(String name, Object defaultVal,
            Timestamp minTimestamp, Timestamp maxTimestamp, String desc,
            String errMessage) {
        super(name, defaultVal, desc, errMessage);
        this.earliestTimestamp = minTimestamp;
        this.latestTimestamp = maxTimestamp;
    }

    @Override
    public boolean validate() {
        // A null value counts as valid; a value that is not a Timestamp throws ClassCastException
        // at the cast below.
        if (value == null) {
            return true;
        }
        Timestamp val = (Timestamp) value;
        if (earliestTimestamp != null) {
            // Bounds are inclusive because before and after are strict: with earliest 10:00 and
            // latest 12:00, both 10:00 and 12:00 validate while 09:59 fails.
            if (val.before(earliestTimestamp)) {
                return false;
            }
        }
        if (latestTimestamp != null) {
            if (val.after(this.latestTimestamp)) {
                return false;
            }
        }
        return true;
    }

    public Timestamp getEarliestTimestamp() {
        return earliestTimestamp;
    }

    public Timestamp getLatestTimestamp() {
        return latestTimestamp;
    }

    public void setEarliestTimestamp(Timestamp earliestTimestamp) {
        this.earliestTimestamp = earliestTimestamp;
    }

    public void setLatestTimestamp(Timestamp latestTimestamp) {
        this.latestTimestamp = latestTimestamp;
    }

    /**
     * Casts the inherited value, so a stored non-Timestamp throws ClassCastException here.
     */
    public Timestamp getValue() {
        return (Timestamp) value;
    }
}
