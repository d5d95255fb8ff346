/*
 * Seven weekdays starting at MONDAY, so ordinal() runs from 0 for MONDAY to 6 for SUNDAY.
 */
package com.ericsson.cms.scheduling.ui.client.data;

public enum DayOfWeek {
    MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY;
}
