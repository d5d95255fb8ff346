/*
 * Enumerates five distribution states, from NONE through FAILED.
 */
package com.sysavio.watchpoint.pmm.entities;

public enum TitleDistributionStatus {
	NONE, WAITING, IN_PROGRESS, DISTRIBUTED, FAILED;
}
