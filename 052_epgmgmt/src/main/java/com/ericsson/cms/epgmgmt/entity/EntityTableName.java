/*
 * Names the main EPG tables and provides a shared map from each name to a one-letter alias, A to
 * F.
 */
package com.ericsson.cms.epgmgmt.entity;

import java.util.HashMap;
import java.util.Map;

public class EntityTableName {

	public static final String HEADEND = "HEADEND";
	public static final String LINEUP = "LINEUP";
	public static final String STATION = "STATION";
	public static final String SCHEDULE = "SCHEDULE";
	public static final String PROGRAM = "PROGRAM";
	public static final String PROGRAM_GENERIC = "PROGRAM_GENERIC";

	//all main entity aliases: A, B, C ...
	private static Map<String, String> entityMappingTableAliases = new HashMap<String, String>();
	/**
	 * The synchronized method fills the map only on a first call that finds it empty. It returns
	 * that same mutable map every time, so any caller's changes are seen by all callers.
	 */
	public static synchronized Map<String, String> getEntityMappingTableAliases() {
		if(entityMappingTableAliases.size() == 0) {
			entityMappingTableAliases.put(HEADEND, "A");
			entityMappingTableAliases.put(LINEUP, "B");
			entityMappingTableAliases.put(STATION, "C");
			entityMappingTableAliases.put(SCHEDULE, "D");
			entityMappingTableAliases.put(PROGRAM, "E");
			entityMappingTableAliases.put(PROGRAM_GENERIC, "F");
		}
		return entityMappingTableAliases;
	}

}
