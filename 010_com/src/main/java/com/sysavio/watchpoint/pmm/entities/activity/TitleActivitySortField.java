package com.sysavio.watchpoint.pmm.entities.activity;

/**
 * What title activity is sorted by.
 */
public enum TitleActivitySortField {
	ACTIVITY_ID, ACTIVITY_START_TIME, ACTIVITY_END_TIME;
}
