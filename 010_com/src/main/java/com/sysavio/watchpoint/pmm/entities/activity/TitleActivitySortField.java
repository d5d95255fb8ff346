package com.sysavio.watchpoint.pmm.entities.activity;

public enum TitleActivitySortField {
	ACTIVITY_START_TIME;
}
