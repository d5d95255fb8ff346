package com.sysavio.watchpoint.pmm.title;

/**
 * What an update of a title did, for the status updates sent after it is saved.
 */
public enum TitleActions
{
	TITLE_NATIONALIZED_ACTION
}
