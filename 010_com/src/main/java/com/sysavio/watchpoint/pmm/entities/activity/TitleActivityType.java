package com.sysavio.watchpoint.pmm.entities.activity;

public enum TitleActivityType {
	CURRENT, HISTORICAL;
}
