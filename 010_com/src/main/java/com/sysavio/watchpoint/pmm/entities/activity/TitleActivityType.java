package com.sysavio.watchpoint.pmm.entities.activity;

/**
 * Title activity that is running (current) or finished (historical).
 */
public enum TitleActivityType {
	CURRENT, HISTORICAL;
}
