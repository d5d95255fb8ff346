package com.ericsson.cms.scheduler.util;

/**
 * The days of the week by the names schedule rules store (those of the screens' DayOfWeek), Sunday
 * first, so that ordinal() + 1 is java.util.Calendar's DAY_OF_WEEK.
 */
public enum Day {
    SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY
}
