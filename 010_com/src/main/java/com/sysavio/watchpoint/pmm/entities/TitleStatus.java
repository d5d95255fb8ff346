package com.sysavio.watchpoint.pmm.entities;

public enum TitleStatus {
	DRAFT, DELETED, READY, APPROVED, PLANNED, RETIRED, COMMITTED;
}
