/*
 * Names the searchable schedule fields that ScheduleSearchService maps to HQL properties.
 */
package com.sysavio.watchpoint.pmm.schedule.search;

public enum ScheduleSearchKey {
	ACTIVE, PITCH_DATE, CONTEXT;
}
