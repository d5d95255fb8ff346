/*
 * Two values, NEW and APPROVED, for a schedule's state.
 */
package com.sysavio.watchpoint.pmm.entities;

public enum ScheduleStatus {
	NEW, APPROVED;
}
