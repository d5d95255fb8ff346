/*
 * Builds an SQL UPDATE that overwrites one column of a staging (STG_) or publisher (EXP_) table
 * with the predicate's value, limited by the rule's clauses. getRuleAsSqlString walks the clauses
 * in list order and turns changes in layer and group numbers into nested parentheses. It also
 * records every other table that a clause or its compared-to column touches. If there are such
 * tables, the filter becomes a correlated WHERE EXISTS subquery whose FROM list and joins come
 * from RuleSqlGenerator; otherwise the clause text filters the target table directly.
 */
package com.ericsson.cms.epgmgmt.entity.rule;

import com.ericsson.cms.epgmgmt.entity.rule.predicate.ChangeCausingPredicate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Entity;

/**
 * This represents a Rule used to override targeted staging data.
 *
 */
@Entity
public class NormalizationRule extends Rule<ChangeCausingPredicate> {

    /** Serial Version UID. */
    private static final long serialVersionUID = -7868473192463327574L;

    /**
     * Initializes a instance of NormalizationRule.
     */
    public NormalizationRule() {
        super();
    }

    /**
     * The predicate and its entity mapping are dereferenced without checks, so they must be set. A
     * null or empty clause list yields an UPDATE with no WHERE part.
     */
    public String getRuleAsSqlString(boolean isPublisher) {
        StringBuilder query = new StringBuilder("UPDATE ");
        StringBuilder clause = new StringBuilder();
        List<Clause> rClauses = getClauses();
        Map<String, String> tableAliases = new HashMap<>();
        // Both counters start at 0, so the first clause opens as many parentheses as its layer
        // number.
        int previousLayer = 0, previousGroup = 0;
        // Joiner used between groups and layers; it is replaced by the first clause's own join
        // prefix.
        String parentJoinPrefix = " AND ";


        ChangeCausingPredicate nPredicate = getPredicate();

        // Trimmed and upper-cased so the name matches the keys of the shared alias map; an unknown
        // table gives a null alias.
        String targetTableNameInPredicate = nPredicate.getEntityMapping().getTableName().trim().
                toUpperCase();
        // Only the physical table changes with isPublisher; the alias, and so every clause
        // reference, stays the same.
        String targetTableName = isPublisher ? "EXP_" + targetTableNameInPredicate :
            "STG_" + targetTableNameInPredicate;
        String targetTableNameAlias = RuleSqlGenerator.getEntityMappingTableAliases().
                get(targetTableNameInPredicate);
        String targetColumnName = nPredicate.getEntityMapping().getColumnName();

        query.append(targetTableName).append(" ").append(targetTableNameAlias);
        query.append(" SET ").append(targetColumnName).append(" = ");
        // The new value is rendered by the predicate according to the mapped column's data type.
        query.append(nPredicate.getLiteralValueForSqlQuery(nPredicate.getEntityMapping().getDataType())).append(" ");

        if (rClauses != null && rClauses.size() > 0) {
            boolean isFirstClause = true;
            // Each clause is compared with the previous one. Same layer and group appends it,
            // passing true unless it is the first clause. A higher group closes and reopens as
            // many parentheses as the group step. A deeper layer opens parentheses, and a
            // shallower layer closes them.
            for (Clause rCl : rClauses) {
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
                        // Example: going from layer 0 to layer 2 appends the joiner, then two
                        // opening parentheses, then the clause rendered with false.
                        clause.append(startParenthesis(rCl.getLayerNumber() - previousLayer));
                        clause.append(rCl.getClauseAsSqlString(false));
                    } else if (rCl.getLayerNumber() < previousLayer) {
                        clause.append(endParenthesis(previousLayer - rCl.getLayerNumber()));
                        clause.append(rCl.getClauseAsSqlString(true));
                    }
                }

                previousLayer = rCl.getLayerNumber();
                previousGroup = rCl.getGroupNumber();

                // Only the first clause's join prefix is kept; it is used at every later group or
                // layer boundary.
                if (isFirstClause) {
                    parentJoinPrefix = rCl.getJoinPrefixAsString();
                }

                isFirstClause = false;
                
                String clauseTableName = rCl.getEntityMapping().getTableName().trim().toUpperCase();
                // The target table is the UPDATE subject itself, so it is left out of the
                // subquery's table set.
                if (!targetTableNameInPredicate.equals(clauseTableName)) {
                    tableAliases.put(clauseTableName, RuleSqlGenerator.getEntityMappingTableAliases().
                        get(clauseTableName));
                }
                
                // A clause compared against another mapped column also needs that column's table
                // joined in.
                if (rCl.getCompareToMappedValue() != null) {
                    String valueTableName = rCl.getCompareToMappedValue().getTableName().trim().toUpperCase();
                    if (!targetTableNameInPredicate.equals(valueTableName)) {
                        tableAliases.put(valueTableName, RuleSqlGenerator.getEntityMappingTableAliases().
                            get(valueTableName));
                    }
                }


            }

            // Closes the layers still open, e.g. ending at layer 2 appends two closing
            // parentheses.
            if (previousLayer > 0) {
                clause.append(endParenthesis(previousLayer));
            }
        }

        // Example: target PROGRAM with a clause on STATION ends up selecting FROM STG_STATION C
        // and STG_SCHEDULE D, joined by D.STATION_ID = C.STATION_ID AND E.PROGRAM_ID =
        // D.PROGRAM_ID.
        if (tableAliases.size() > 0) {
            query.append(" WHERE EXISTS ");
            StringBuilder select = new StringBuilder("SELECT 1 ");

            // The target is added only so resolveJoin can chain to its alias. It is then removed
            // so that it is referenced from the outer UPDATE rather than listed again in the FROM
            // list.
            tableAliases.put(targetTableNameInPredicate, targetTableNameAlias);
            String join = RuleSqlGenerator.resolveJoin(tableAliases);
            tableAliases.remove(targetTableNameInPredicate);

            StringBuilder from = new StringBuilder("FROM ");
            if (tableAliases.size() != 0) {
                for (String tableName : tableAliases.keySet()) {
                    if (isPublisher) {
                        from.append("EXP_");
                    } else {
                        from.append("STG_");
                    }
                    from.append(tableName);
                    from.append(" ").append(tableAliases.get(tableName)).append(", ");
                }

                // Drops the trailing ", " left by the loop; HashMap order makes the table order in
                // the list unspecified.
                from.delete(from.lastIndexOf(","), from.length());
                from.append(" ");
            }

            select.append(from.toString()).append(" WHERE ");

            if (join != null && join.length() > 0) {
                select.append(join);
            }

            if (clause.length() > 0) {
                if (join != null && join.length() > 0) {
                    select.append(" AND ");
                }

                select.append("(").append(clause.toString()).append(")");
                query.append("(").append(select.toString()).append(")");
            }

        } else {
            // All clauses refer only to the target table, so they filter it directly through its
            // alias.
            if (clause.length() > 0) {
                query.append(" WHERE ");
                query.append(clause.toString());
            }
        }

        return query.toString();
    }


}
