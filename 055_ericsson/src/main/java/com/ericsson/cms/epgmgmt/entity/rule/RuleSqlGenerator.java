/*
 * Holds the shared table-to-alias map and the SQL fragments that the rule classes splice into
 * their queries. getEntityMappingTableAliases lazily fills one static map with aliases A to F for
 * six tables, and callers look their aliases up there. getSqlOperator turns a compare operator
 * into its SQL operator, optionally negated. resolveJoin links tables along the fixed chain
 * HEADEND, LINEUP, STATION, SCHEDULE, PROGRAM, PROGRAM_GENERIC. It adds the intermediate tables to
 * the caller's map so that the caller can list them in its FROM clause.
 */
package com.ericsson.cms.epgmgmt.entity.rule;

import com.ericsson.cms.epgmgmt.entity.enumeration.RuleCompareOperatorEnum;

import java.util.HashMap;
import java.util.Map;

/** 
 * A helper class used to generate SQL query for Override/Validation rules.
 * 
 *
 */
public class RuleSqlGenerator {

    /** constant for the headend table. */
    public static final String HEADEND = "HEADEND";
    
    /** constant for the lineup table. */
    public static final String LINEUP = "LINEUP";
    
    /** constant for the station table. */
    public static final String STATION = "STATION";
    
    /** constant for the schedule table. */
    public static final String SCHEDULE = "SCHEDULE";
    
    /** constant for the program table. */
    public static final String PROGRAM = "PROGRAM";
    
    /** constant for the program generic table. */
    public static final String PROGRAM_GENERIC = "PROGRAM_GENERIC";
    
    /** Map to hold the table names and their alias. */
    private static Map<String, String> entityMappingTableAliases = new HashMap<>();
    
    /**
     * Returns mathematic operator for the SQL statement. e.g. Greater Than, Less
     * Than, ...
     *
     * @param co        The comparison operator enum object.
     * @param isNegate  Whether the sense of the operation has to be negated.
     * @return The string representation of the compare operation.
     */
    public static String getSqlOperator(RuleCompareOperatorEnum co, boolean isNegate) {
        // Returned as is when the operator matches no case; a null operator throws
        // NullPointerException from the switch.
        String result = "-BAD-OPR-";
        
        // Negation maps each operator to its logical complement, e.g. GreaterThan becomes <= and
        // IsEmpty becomes IS NOT NULL.
        if (isNegate) {
            switch (co) {
                case Equals :
                    result =  " != ";
                    break;
                case NotEquals :
                    result =  " = ";
                    break;
                case GreaterThan :
                    result =  " <= "; 
                    break;
                case GreaterThanEqualsTo :
                    result =  " < ";
                    break;
                case LessThan :
                    result =  " >= ";
                    break;
                case LessThanEqualsTo :
                    result =  " > ";
                    break;
                case In :
                    result =  " NOT IN ";
                    break;
                case IsEmpty :
                    result =  " IS NOT NULL ";
                    break;
                case NotEmpty :
                    result =  " IS NULL ";
                    break;
                // These four operators share one SQL operator, so any difference between them has
                // to be carried by the operand text.
                case Contains :
                case EndsWith :
                case StartsWith :
                case Like :
                    result =  " NOT LIKE ";
                    break;
                default :
                    break;
            }
        } else {
            // Without negation each operator maps directly, e.g. LessThanEqualsTo becomes <=.
            switch (co) {
                case Equals :
                    result =  " = ";
                    break;
                case NotEquals :
                    result =  " != ";
                    break;
                case GreaterThan :
                    result =  " > "; 
                    break;
                case GreaterThanEqualsTo :
                    result =  " >= ";
                    break;
                case LessThan :
                    result =  " < ";
                    break;
                case LessThanEqualsTo :
                    result =  " <= ";
                    break;
                case In :
                    result =  " IN ";
                    break;
                case IsEmpty :
                    result =  " IS NULL ";
                    break;
                case NotEmpty :
                    result =  " IS NOT NULL ";
                    break;
                case Contains :
                case EndsWith :
                case StartsWith :
                case Like :
                    result =  " LIKE ";
                    break;
                default :
                    break;
            }         
        }
        
        return result;
    }

    /**
     * @return the entityMappingTableAliases
     */
    public static synchronized Map<String, String> getEntityMappingTableAliases() {
        // Synchronized, so concurrent first calls fill the map only once. The live static map is
        // returned, and its keys are upper-case table names.
        if (entityMappingTableAliases.size() == 0) {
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
     * Builds the join conditions linking the given tables, adding the
     * intermediate tables needed for the joins to the given map.
     *
     * @param tableAliases The table names and their aliases.
     * @return The join conditions.
     */
    public static String resolveJoin(Map<String, String> tableAliases) {
        // Each step checks whether a table and any table further down the chain are both present.
        // If so, it emits the link to the next table and adds that table to the map, which lets
        // the following step fire. Example: {HEADEND, PROGRAM} yields B.HEADEND_ID = A.HEADEND_ID
        // AND C.STATION_ID = B.STATION_ID AND D.STATION_ID = C.STATION_ID AND E.PROGRAM_ID =
        // D.PROGRAM_ID, and adds LINEUP, STATION and SCHEDULE.
        StringBuilder join = new StringBuilder();
        // Decides whether a link needs a leading " AND " separator.
        boolean isFirstJoin = true;
        
        if (tableAliases.containsKey(HEADEND) && (tableAliases.containsKey(STATION)
                || tableAliases.containsKey(LINEUP) 
                || tableAliases.containsKey(SCHEDULE) 
                || tableAliases.containsKey(PROGRAM)
                || tableAliases.containsKey(PROGRAM_GENERIC))) {
            
            if (!isFirstJoin) {
                join.append(" AND ");
            }
            join.append(getEntityMappingTableAliases().get(LINEUP)).append(".HEADEND_ID");
            join.append(" = ").append(getEntityMappingTableAliases().get(HEADEND)).append(".HEADEND_ID");
            isFirstJoin = false;
            // Adding LINEUP is what lets the next step fire when only HEADEND and a lower table
            // were given.
            tableAliases.put(LINEUP, getEntityMappingTableAliases().get(LINEUP));
        }
        
        if (tableAliases.containsKey(LINEUP) && (tableAliases.containsKey(STATION)
                || tableAliases.containsKey(SCHEDULE) 
                || tableAliases.containsKey(PROGRAM)
                || tableAliases.containsKey(PROGRAM_GENERIC))) {
            
            if (!isFirstJoin) {
                join.append(" AND ");
            }
            join.append(getEntityMappingTableAliases().get(STATION)).append(".STATION_ID");
            join.append(" = ").append(getEntityMappingTableAliases().get(LINEUP)).append(".STATION_ID");
            isFirstJoin = false;
            // STATION is added so the STATION to SCHEDULE step can fire.
            tableAliases.put(STATION, getEntityMappingTableAliases().get(STATION));
        }
        
        if (tableAliases.containsKey(STATION) && (tableAliases.containsKey(SCHEDULE) 
                || tableAliases.containsKey(PROGRAM)
                || tableAliases.containsKey(PROGRAM_GENERIC))) {
            
            if (!isFirstJoin) {
                join.append(" AND ");
            }
            join.append(getEntityMappingTableAliases().get(SCHEDULE)).append(".STATION_ID");
            join.append(" = ").append(getEntityMappingTableAliases().get(STATION)).append(".STATION_ID");
            isFirstJoin = false;
            // SCHEDULE is added so the SCHEDULE to PROGRAM step can fire.
            tableAliases.put(SCHEDULE, getEntityMappingTableAliases().get(SCHEDULE));
        }
        
        if (tableAliases.containsKey(SCHEDULE) && (tableAliases.containsKey(PROGRAM)
                || tableAliases.containsKey(PROGRAM_GENERIC))) {
            
            if (!isFirstJoin) {
                join.append(" AND ");
            }
            join.append(getEntityMappingTableAliases().get(PROGRAM)).append(".PROGRAM_ID");
            join.append(" = ").append(getEntityMappingTableAliases().get(SCHEDULE)).append(".PROGRAM_ID");
            isFirstJoin = false;
            // Example: {SCHEDULE, PROGRAM_GENERIC} fires here, adds PROGRAM, and so also fires the
            // final step, giving E.PROGRAM_ID = D.PROGRAM_ID AND E.PROGRAM_ID = F.PROGRAM_ID.
            tableAliases.put(PROGRAM, getEntityMappingTableAliases().get(PROGRAM));
        }
        
        // Final link; it adds no table, since PROGRAM must already be in the map for it to fire.
        if (tableAliases.containsKey(PROGRAM_GENERIC) && (tableAliases.containsKey(PROGRAM))) {
            if (!isFirstJoin) {
                join.append(" AND ");
            }
            join.append(getEntityMappingTableAliases().get(PROGRAM)).append(".PROGRAM_ID");
            join.append(" = ").append(getEntityMappingTableAliases().get(PROGRAM_GENERIC)).append(".PROGRAM_ID");
            isFirstJoin = false;
        }
        
        
        // A map holding one table or none yields an empty string and is left unchanged.
        return join.toString();
    
    }
    
}
