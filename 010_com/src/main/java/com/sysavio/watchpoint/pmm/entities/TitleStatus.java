package com.sysavio.watchpoint.pmm.entities;

/**
 * The status of a title. It is stored by ordinal (column titlestatusid): queries over the title
 * table leave deleted titles out with "titlestatusid <> 5", so DELETED must keep ordinal 5.
 */
public enum TitleStatus {
	DRAFT, READY, APPROVED, COMMITTED, PLANNED, DELETED, RETIRED;
}
