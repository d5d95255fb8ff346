/*
 * Holds two public string constants naming schedule generic types.
 */
package com.ericsson.cms.epgmgmt.glf.entity.schedule;

public class GlfScheduleGenericType {

    public static final String SCHEDULE_TYPE_FLAG = "sf";
    public static final String SCHEDULE_TYPE_VALUE = "sv";
}
