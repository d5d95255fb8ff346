/*
 * Five schedule kinds; ordinal() follows declaration order, from ON_DATE at 0 to EVERY_N_HOURMINS
 * at 4.
 */
package com.ericsson.cms.scheduling.ui.client.data;

public enum ScheduleType {
    ON_DATE, EVERY_N_DAYS, ON_DAY_EVERY_N_WEEKS, N_DAYS_FROM_METADATA, EVERY_N_HOURMINS;
}
