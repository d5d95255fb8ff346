package com.ericsson.cms.epgmgmt.service;

/**
 * Which set of master tables an export reads: the tables selected by update time or those selected
 * by schedule time. The name is the id of the context's string bean that lists the tables
 * (comma-separated); with the ETV table type appended it names the list of that type's tables.
 */
public enum ExportTableType {

	EXPORT_BY_UPDDATED_TIME_TABLES, EXPORT_BY_SCHEDULE_TIME_TABLES
}
