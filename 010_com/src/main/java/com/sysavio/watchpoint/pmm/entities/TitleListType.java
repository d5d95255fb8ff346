/*
 * Distinguishes two kinds of title list: PITCH and PLANNER.
 */
package com.sysavio.watchpoint.pmm.entities;

public enum TitleListType {
	PITCH, PLANNER;
}
