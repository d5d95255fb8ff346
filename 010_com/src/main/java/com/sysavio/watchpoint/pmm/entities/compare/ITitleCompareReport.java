package com.sysavio.watchpoint.pmm.entities.compare;

/**
 * The result of comparing two titles (or two versions of one title).
 */
public interface ITitleCompareReport
{
	/** Whether the two titles differ in any asset or field. */
	boolean isDifferent();
}
