/*
 * Builds a SELECT COUNT(1) query over the staging (STG_) tables that counts rows matching the
 * rule's clauses. Every table referenced by a clause or by its compared-to column is collected
 * with its alias. resolveJoin then adds the joins and any intermediate tables, and the FROM list
 * is built from the enlarged map. Clauses are parenthesised with the same layer and group logic as
 * in NormalizationRule. An empty string is returned when there is neither a clause nor a join to
 * put after WHERE.
 */
package com.ericsson.cms.epgmgmt.entity.rule;

import com.ericsson.cms.epgmgmt.entity.rule.predicate.LogPredicate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Entity;

import org.apache.commons.lang.StringUtils;

/**
 * Validation Rule class is a special type of Rule where it has Log Predicate.
 *
 */
@Entity
public class ValidationRule extends Rule<LogPredicate> {


    /** Serial Version UID. */
    private static final long serialVersionUID = 1953507924238192539L;

    /**
     * Initializes a instance of ValidationRule.
     */
    public ValidationRule() {
        super(); 
    }

    /**
     * Example: a single clause on PROGRAM gives SELECT COUNT(1) FROM STG_PROGRAM E WHERE (clause),
     * with no join part.
     */
    public String getRuleAsSqlString() {
        StringBuilder query = new StringBuilder("SELECT COUNT(1) FROM ");
        StringBuilder from = new StringBuilder();
        StringBuilder clause = new StringBuilder();
        List<Clause> rClauses = getClauses();
        Map<String, String> tableAliases = new HashMap<>();
        int previousLayer = 0, previousGroup = 0;
        String parentJoinPrefix = " AND ";
        // Length of the fixed prefix, kept to tell at the end whether anything was appended.
        int queryInitLen = query.length();
        
        if (rClauses != null && rClauses.size() > 0) {
            boolean isFirstClause = true;
            for (Clause rCl : rClauses) {
                // Unlike the UPDATE case there is no target table to exclude, so every clause
                // table is collected, keyed by its trimmed upper-case name.
                tableAliases.put(rCl.getEntityMapping().getTableName().trim().toUpperCase(),
                        RuleSqlGenerator.getEntityMappingTableAliases().
                            get(rCl.getEntityMapping().getTableName().trim().toUpperCase()));
                if (rCl.getCompareToMappedValue() != null) {
                    tableAliases.put(rCl.getCompareToMappedValue().getTableName().trim().toUpperCase(),
                            RuleSqlGenerator.getEntityMappingTableAliases().
                                get(rCl.getCompareToMappedValue().getTableName().trim().toUpperCase()));
                }
                
                // Same nesting walk as NormalizationRule: same group continues, a new group closes
                // and reopens, and layer changes open or close the parentheses for the difference.
                if (rCl.getLayerNumber() == previousLayer) {
                    if (rCl.getGroupNumber() == previousGroup || isFirstClause) {
                        clause.append(rCl.getClauseAsSqlString(isFirstClause ? false : true));
                    } else if (rCl.getGroupNumber() > previousGroup) {
                        clause.append(endParenthesis(rCl.getGroupNumber() - previousGroup));
                        clause.append(parentJoinPrefix);
                        clause.append(startParenthesis(rCl.getGroupNumber() - previousGroup));
                        clause.append(rCl.getClauseAsSqlString(false));
                    }
                } else {
                    if (rCl.getLayerNumber() > previousLayer) {
                        if (!isFirstClause) {
                            clause.append(parentJoinPrefix);
                        }
                        clause.append(startParenthesis(rCl.getLayerNumber() - previousLayer));
                        clause.append(rCl.getClauseAsSqlString(false));
                    } else if (rCl.getLayerNumber() < previousLayer) {
                        clause.append(endParenthesis(previousLayer - rCl.getLayerNumber()));
                        clause.append(rCl.getClauseAsSqlString(true));
                    }
                }
                
                previousLayer = rCl.getLayerNumber();
                previousGroup = rCl.getGroupNumber();
                
                if (isFirstClause) {
                    parentJoinPrefix = rCl.getJoinPrefixAsString();
                }
                
                isFirstClause = false;
            }
            
            // Closes the layers still open after the last clause.
            if (previousLayer > 0) {
                clause.append(endParenthesis(previousLayer));                
            }
        }
        
        // Called before the FROM list is built because it adds the intermediate tables the joins
        // need.
        String join = RuleSqlGenerator.resolveJoin(tableAliases);

        if (tableAliases.size() != 0) {
            for (String tableName : tableAliases.keySet()) {
                from.append("STG_");
                from.append(tableName);
                from.append(" ").append(tableAliases.get(tableName)).append(", ");
            }
            
            // Removes the trailing ", " after the last table.
            from.delete(from.lastIndexOf(","), from.length());
            from.append(" "); 
        }
        
        Boolean hasJoin = StringUtils.isNotEmpty(join);
        // The clause text is trimmed, so whitespace alone does not count as a clause.
        Boolean hasClause = StringUtils.trim(clause.toString()).length() > 0;
        Boolean needAddWhere = hasClause || hasJoin;
        // FROM and WHERE are added together, and only when something follows WHERE; otherwise the
        // query stays at its prefix.
        if (needAddWhere) {
            query.append(from.toString()).append(" WHERE ");    
        }  
        
        if (hasJoin) {
            query.append(join);                
        }
        
        if (hasClause) {
            if (hasJoin) {
                query.append(" AND ");
            }
            query.append(" (").append(clause.toString()).append(") ");                
        }
        
        // An unchanged query means no clause and no join were produced, and the caller gets an
        // empty string instead of the bare prefix.
        Boolean queryChanged = query.length() != queryInitLen;
        return queryChanged ? query.toString() : "";
    }

}
