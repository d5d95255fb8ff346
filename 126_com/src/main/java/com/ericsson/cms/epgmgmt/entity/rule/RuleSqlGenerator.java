/*
 * Turns rule parts into SQL text. It maps compare operators to SQL operator strings, gives each of
 * six entity tables a fixed one-letter alias, and builds the join conditions that link whichever
 * of those tables a query touches. The alias map is static and shared. resolveJoin reads aliases
 * from it and also adds bridge tables to the map it is given, so a caller should call it before
 * building a FROM list from that map.
 */
package com.ericsson.cms.epgmgmt.entity.rule;

import com.ericsson.cms.epgmgmt.entity.enumeration.RuleCompareOperatorEnum;

import java.util.HashMap;
import java.util.Map;

public class RuleSqlGenerator {
	public static final String HEADEND = "HEADEND";
	public static final String LINEUP = "LINEUP";
	public static final String STATION = "STATION";
	public static final String SCHEDULE = "SCHEDULE";
	public static final String PROGRAM = "PROGRAM";
	public static final String PROGRAM_GENERIC = "PROGRAM_GENERIC";
	
	/**
	 * Starts empty and is filled lazily by getEntityMappingTableAliases, so read it only through
	 * that method.
	 */
	private static Map<String, String> entityMappingTableAliases = new HashMap<String, String>();
	
	/**
	 * With isNegate the logical complement is returned; for example, GreaterThan gives " <= "
	 * instead of " > ". Every string is padded with spaces so it can sit directly between two
	 * operands.
	 */
	public static String getSqlOperator (RuleCompareOperatorEnum co, boolean isNegate){
		if(isNegate){
			switch (co) {
				case Equals: return " != ";
				case NotEquals: return " = ";
				case GreaterThan: return " <= ";
				case GreaterThanEqualsTo: return " < ";
				case LessThan: return " >= ";
				case LessThanEqualsTo: return " > ";
				case In: return " NOT IN ";
				case IsEmpty: return " IS NOT NULL ";
				case NotEmpty: return " IS NULL ";
				// The four pattern kinds yield the same operator string, so nothing returned here
				// tells them apart.
				case Contains: case EndsWith: case StartsWith: case Like: return " NOT LIKE ";
				// Any other constant gets this marker, which is not an SQL operator.
				default: return "-BAD-OPR-";
			}
		} else {
			switch (co) {
				case Equals: return " = ";
				case NotEquals: return " != ";
				case GreaterThan: return " > ";
				case GreaterThanEqualsTo: return " >= ";
				case LessThan: return " < ";
				case LessThanEqualsTo: return " <= ";
				case In: return " IN ";
				case IsEmpty: return " IS NULL ";
				case NotEmpty: return " IS NOT NULL ";
				case Contains: case EndsWith: case StartsWith: case Like: return " LIKE ";
				default: return "-BAD-OPR-";
			}
		}
	}
	
	/**
	 * Synchronized so that concurrent first calls fill the map only once. The returned map is the
	 * shared field itself, so a change made by one caller is seen by every later caller.
	 */
	public static synchronized Map<String, String> getEntityMappingTableAliases() {
		if(entityMappingTableAliases.size() == 0){
			entityMappingTableAliases.put(HEADEND, "A");
			entityMappingTableAliases.put(LINEUP, "B");
			entityMappingTableAliases.put(STATION, "C");
			entityMappingTableAliases.put(SCHEDULE, "D");
			entityMappingTableAliases.put(PROGRAM, "E");
			entityMappingTableAliases.put(PROGRAM_GENERIC, "F");
		}
		return entityMappingTableAliases;
	}

	/**
	 * Appends one equality condition per matching step, joined by " AND ", and returns an empty
	 * string when no step matches. The steps run in a fixed order, and earlier ones add LINEUP or
	 * SCHEDULE to tableAliases, which later checks then see. With keys HEADEND and PROGRAM, the
	 * first step gives "B.HEADEND_ID = A.HEADEND_ID" and adds LINEUP. The fourth step appends "
	 * AND D.PROGRAM_ID = E.PROGRAM_ID" and adds SCHEDULE, so four tables end up in the map.
	 */
	public static String resolveJoin (Map<String, String> tableAliases) {
		StringBuilder join = new StringBuilder();

		boolean isFirstJoin = true;

		if (tableAliases.containsKey(HEADEND) &&
				(tableAliases.containsKey(STATION) ||
						tableAliases.containsKey(LINEUP) ||
						tableAliases.containsKey(SCHEDULE) ||
						tableAliases.containsKey(PROGRAM) ||
						tableAliases.containsKey(PROGRAM_GENERIC)
								)
				) {
			if(!isFirstJoin) join.append(" AND ");
			// Aliases always come from the shared map, never from the values stored in
			// tableAliases.
			join.append(getEntityMappingTableAliases().get(LINEUP)).append(".HEADEND_ID").append(" = ").append(getEntityMappingTableAliases().get(HEADEND)).append(".HEADEND_ID");
			isFirstJoin = false;
			tableAliases.put(LINEUP, getEntityMappingTableAliases().get(LINEUP));
		}
		if (tableAliases.containsKey(STATION) &&
				(tableAliases.containsKey(HEADEND) ||
						tableAliases.containsKey(LINEUP)
								)
				) {
			if(!isFirstJoin) join.append(" AND ");
			join.append(getEntityMappingTableAliases().get(LINEUP)).append(".STATION_ID").append(" = ").append(getEntityMappingTableAliases().get(STATION)).append(".STATION_ID");
			isFirstJoin = false;
			tableAliases.put(LINEUP, getEntityMappingTableAliases().get(LINEUP));
		}
		if (tableAliases.containsKey(STATION) &&
				(tableAliases.containsKey(SCHEDULE) ||
						tableAliases.containsKey(PROGRAM) ||
						tableAliases.containsKey(PROGRAM_GENERIC)
								)
			) {
			if(!isFirstJoin) join.append(" AND ");
			join.append(getEntityMappingTableAliases().get(SCHEDULE)).append(".STATION_ID").append(" = ").append(getEntityMappingTableAliases().get(STATION)).append(".STATION_ID");
			isFirstJoin = false;
			tableAliases.put(SCHEDULE, getEntityMappingTableAliases().get(SCHEDULE));
		}
		if (tableAliases.containsKey(PROGRAM) &&
				(tableAliases.containsKey(HEADEND) ||
						tableAliases.containsKey(LINEUP) ||
						tableAliases.containsKey(SCHEDULE) ||
						tableAliases.containsKey(STATION) ||
						tableAliases.containsValue(PROGRAM_GENERIC)
								)
			) {
			if(!isFirstJoin) join.append(" AND ");
			join.append(getEntityMappingTableAliases().get(SCHEDULE)).append(".PROGRAM_ID").append(" = ").append(getEntityMappingTableAliases().get(PROGRAM)).append(".PROGRAM_ID");
			isFirstJoin = false;
			tableAliases.put(SCHEDULE, getEntityMappingTableAliases().get(SCHEDULE));
		}
		if (tableAliases.containsKey(PROGRAM_GENERIC) &&
				(tableAliases.containsKey(PROGRAM)
						)
			) {
			if(!isFirstJoin) join.append(" AND ");
			join.append(getEntityMappingTableAliases().get(PROGRAM)).append(".PROGRAM_ID").append(" = ").append(getEntityMappingTableAliases().get(PROGRAM_GENERIC)).append(".PROGRAM_ID");
			isFirstJoin = false;
		}
		return join.toString();
	}
}
