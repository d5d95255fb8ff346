/*
 * Turns a list of rule clauses into a SQL condition: either a bare parenthesized condition or,
 * when clauses read tables other than the outer predicate's table, a COUNT query or an EXISTS
 * sub-query over those tables. build collects table aliases, then walks the clauses in list order,
 * comparing each clause's layer and group with the previous clause's to open and close brackets,
 * and hands each single comparison to SingleClauseSQLBuilder. The alias map is shared and changed
 * along the way: the join step adds the outer table and any intermediate tables, and the FROM step
 * then drops the outer table, so the join must be built first.
 */
package com.ericsson.cms.epgmgmt.entity.rule;

import com.ericsson.cms.epgmgmt.entity.EntityTableName;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.CollectionUtils;

/**
 * Builds the SQL condition for a list of rule clauses.
 */
public class ClauseSQLBuilder {

    /**
     * Read in list order, so the bracket nesting produced by build depends on how the caller
     * ordered the clauses.
     */
    private final List<Clause> rClauses;

    /**
     * @param rClauses the clauses to build the SQL from
     */
    public ClauseSQLBuilder(List<Clause> rClauses) {
        this.rClauses = rClauses;
    }

    /**
     * 
     * @param isNormalizationRule whether an EXISTS sub-query is built instead of a count query
     * @param partnerType decides the table name prefix
     * @param targetTableNameInPredicate the table already present in the outer predicate
     * @return a {@link String} that represents the query built.
     */
    public String build(boolean isNormalizationRule, PartnerTypeEnum partnerType, String targetTableNameInPredicate) {
        // A null or empty list gives an empty string, not an empty pair of brackets.
        if (CollectionUtils.isEmpty(this.rClauses)) {
            return "";
        }
        // map holding table name and alias name
        Map<String, String> tableAliases = findTableAliases(targetTableNameInPredicate);
        StringBuilder clause = new StringBuilder();
        // Starting at layer 0 and group 0 means a first clause at layer 2 opens two brackets,
        // while the first clause's group is ignored.
        int previousLayer = 0;
        int previousGroup = 0;
        boolean isFirstClause = true;
        // Taken from the first layer-0 clause in the whole list, including clauses skipped below;
        // it joins each newly opened layer or group to what precedes it, while clauses at the same
        // level use their own prefix.
        String parentJoinPrefix = getRootJoinPrefix(rClauses);
        for (Clause rCl : this.rClauses) {
            if (rCl.getEntityMapping() == null) {
                continue;// Clauses without an entity mapping are skipped
            }
            // Example with (layer, group) of (0,0), (1,0), (1,1), (0,0): the pieces are c1, then
            // PREFIX ( c2, then ) PREFIX ( c3, then ) own-prefix c4, so the brackets balance.
            clause.append(constructExpression(rCl, previousLayer, previousGroup, parentJoinPrefix, isFirstClause));
            previousLayer = rCl.getLayerNumber();
            previousGroup = rCl.getGroupNumber();
            isFirstClause = false;
        }
        // Closes any layers the last clause left open; a last layer of 2 adds two closing
        // brackets.
        clause.append(addParenthesisForInnerLayer(previousLayer));
        StringBuilder query = new StringBuilder(1000);
        boolean hasJoinClause = false;
        // A sub-query is built only when some clause reads a table other than the outer table;
        // otherwise the result is just the bracketed condition.
        if (tableAliases.size() > 0) {
            query.append(isNormalizationRule ? " EXISTS ( SELECT 1 " : "SELECT COUNT(1) ");
            String tablePrefix = "";
            // Any other partner type, including null, leaves table names unprefixed.
            if (partnerType == PartnerTypeEnum.Receiver) {
                tablePrefix = "EXP_";
            } else if (partnerType == PartnerTypeEnum.Provider) {
                tablePrefix = "STG_";
            }
            // Must run before generateFromClause, because it puts the outer table and the
            // intermediate join tables into tableAliases, which the FROM list then reads.
            String joinClause = generateJoinClause(targetTableNameInPredicate, tableAliases);
            String fromClause = generateFromClause(targetTableNameInPredicate, tableAliases, tablePrefix);
            // With no join conditions, WHERE is followed directly by the bracketed condition.
            query.append(fromClause).append(" WHERE ").append(joinClause).append(joinClause.length() > 0 ? " AND " : "");
            hasJoinClause = true;
        }

        // The extra bracket closes the " EXISTS ( " written above, so it is added only when that
        // was written.
        query.append("(").append(clause.toString()).append(")").append(hasJoinClause && isNormalizationRule ? ")" : "");
        return query.toString();
    }

    private String getRootJoinPrefix(List<Clause> clauses) {
        for (Clause c : clauses) {
            if (c.getLayerNumber() == 0) {
                return getJoinPrefixAsString(c);
            }
        }
        return " AND ";
    }

    private Map<String, String> findTableAliases(String targetTableNameInPredicate) {
        // map holding table name and alias name
        Map<String, String> tableAliases = new LinkedHashMap<>();
        for (Clause rCl : this.rClauses) {
            if (rCl.getEntityMapping() == null) {
                continue;// Skip it here.
            }
            // Clauses on the same table collapse to one entry, and the LinkedHashMap keeps
            // first-seen order, which becomes the FROM order.
            tableAliases.putAll(generateTableAlias(rCl, targetTableNameInPredicate));
        }
        return tableAliases;
    }

    /**
     * Requires a non-null target name; an empty one adds no outer table to the join chain.
     */
    String generateJoinClause(String targetTableNameInPredicate, Map<String, String> tableAliases) {
        if (targetTableNameInPredicate.length() > 0) {
            String targetTableNameAlias =
                    EntityTableName.getEntityMappingTableAliases().get(targetTableNameInPredicate);
            tableAliases.put(targetTableNameInPredicate, targetTableNameAlias);
        }
        return resolveJoin(tableAliases);
    }

    String generateFromClause(String targetTableNameInPredicate, Map<String, String> tableAliases, String tablePrefix) {
        StringBuilder from = new StringBuilder("FROM ");
        if (targetTableNameInPredicate.length() > 0) {
            // The outer table belongs to the enclosing predicate, so it is left out of FROM.
            tableAliases.remove(targetTableNameInPredicate);
        }
        for (Map.Entry<String, String> entry : tableAliases.entrySet()) {
            from.append(tablePrefix).append(entry.getKey()).append(" ").append(entry.getValue()).append(", ");
        }
        // Drops the trailing ", ". Example: PROGRAM→x and SCHEDULE→y with prefix STG_ give "FROM
        // STG_PROGRAM x, STG_SCHEDULE y ". At least one entry must remain, which build ensures
        // because its alias keys never equal the removed outer table.
        from.delete(from.lastIndexOf(","), from.length()).append(" ");
        return from.toString();
    }

    Map<String, String> generateTableAlias(Clause rCl, String targetTableNameInPredicate) {
        Map<String, String> tableAliases = new LinkedHashMap<>();
        // Trimmed and upper-cased so the name matches the upper-case table names checked in
        // resolveJoin; the target name is compared as given.
        String clauseTableName = rCl.getEntityMapping().getTableName().trim().toUpperCase();
        if (!targetTableNameInPredicate.equals(clauseTableName)) {
            tableAliases.put(clauseTableName, EntityTableName.getEntityMappingTableAliases().get(clauseTableName));
        }
        if (rCl.getCompareToMappedValue() != null) {
            String valueTableName = rCl.getCompareToMappedValue().getTableName().trim().toUpperCase();
            if (!targetTableNameInPredicate.equals(valueTableName)) {
                tableAliases.put(valueTableName, EntityTableName.getEntityMappingTableAliases().get(valueTableName));
            }
        }
        return tableAliases;
    }

    String constructExpression(Clause rCl, int previousLayer, int previousGroup, String parentJoinPrefix,
            boolean isFirstClause) {
        StringBuilder clause = new StringBuilder(200);
        // Within one layer, a higher group closes the previous group's brackets and opens new
        // ones; going from group 0 to 2 writes two closes, the parent prefix, then two opens.
        if (rCl.getLayerNumber() == previousLayer) {
            // Check group number
            if (rCl.getGroupNumber() == previousGroup || isFirstClause) {
                clause.append(getClauseAsSqlString(rCl, !isFirstClause));
            } else if (rCl.getGroupNumber() > previousGroup) {
                // When multiple groups are introduced within the layer, round
                // brackets are used to
                // do the grouping.
                // Add brackets to previous group.
                clause.append(endParenthesis(rCl.getGroupNumber() - previousGroup));
                clause.append(parentJoinPrefix);
                clause.append(startParenthesis(rCl.getGroupNumber() - previousGroup));
                clause.append(getClauseAsSqlString(rCl, false));
            }
        } else if (rCl.getLayerNumber() > previousLayer) {
            // A first clause gets no prefix even when it opens a layer.
            if (!isFirstClause) {
                clause.append(parentJoinPrefix);
            }
            clause.append(startParenthesis(rCl.getLayerNumber() - previousLayer));
            clause.append(getClauseAsSqlString(rCl, false));
        } else if (rCl.getLayerNumber() < previousLayer) {
            // Going back to a shallower layer closes the difference (3 to 1 closes two), and the
            // clause keeps its own prefix after the brackets.
            clause.append(endParenthesis(previousLayer - rCl.getLayerNumber()));
            clause.append(getClauseAsSqlString(rCl, true));
        }
        return clause.toString();
    }

    String addParenthesisForInnerLayer(int previousLayer) {
        StringBuilder sql = new StringBuilder();
        if (previousLayer > 0) {
            sql.append(endParenthesis(previousLayer));
        }
        return sql.toString();
    }

    protected String startParenthesis(int value) {
        StringBuilder start = new StringBuilder();
        for (int i = value; i > 0; i--) {
            start.append(" ( ");
        }
        return start.toString();
    }

    protected String endParenthesis(int value) {
        StringBuilder end = new StringBuilder();
        for (int i = value; i > 0; i--) {
            end.append(" ) ");
        }
        return end.toString();
    }

    /**
     * @param clause the clause whose join prefix is used
     * @return " OR " for an Or prefix, otherwise " AND "
     */
    public String getJoinPrefixAsString(Clause clause) {
        // joinPrefix must be non-null, since switching on a null enum throws NullPointerException;
        // every value other than Or gives AND.
        switch (clause.getJoinPrefix()) {
        case Or:
            return " OR ";
        default:
            return " AND ";
        }
    }

    /**
     * Builds the SQL of a single clause, optionally preceded by its join prefix.
     * @param clause the clause to convert.
     * @param appendOperator whether the join prefix is prepended.
     * @return SQL.
     */
    public String getClauseAsSqlString(Clause clause, boolean appendOperator) {
        StringBuilder query = new StringBuilder();
        SingleClauseSQLBuilder builder = new SingleClauseSQLBuilder(clause);
        // When requested, the prefix comes before the single clause's SQL.
        if (appendOperator) {
            query.append(getJoinPrefixAsString(clause));
        }
        return query.append(builder.build()).toString();
    }

    /**
     * Walks the fixed chain HEADEND, LINEUP, STATION, SCHEDULE, PROGRAM top-down, and each step
     * adds the next table to tableAliases so the following step sees it; the checks must keep this
     * order. Example: {HEADEND, PROGRAM} yields four conditions (on HEADEND_ID, STATION_ID,
     * STATION_ID, PROGRAM_ID) and adds LINEUP, STATION and SCHEDULE to the map.
     */
    public String resolveJoin(Map<String, String> tableAliases) {
        JoinTableConnector connector = new JoinTableConnector();

        // Headend joins
        if (tableAliases.containsKey("HEADEND")) {
            if (tableAliases.containsKey("STATION") || tableAliases.containsKey("LINEUP")
                    || tableAliases.containsKey("SCHEDULE") || tableAliases.containsKey("PROGRAM")
                    || tableAliases.containsKey("PROGRAM_GENERIC")) {
                connector.joinTable("LINEUP", "HEADEND", "HEADEND_ID");
                tableAliases.put("LINEUP", EntityTableName.getEntityMappingTableAliases().get("LINEUP"));
            }
        }
        // Station joins
        if (tableAliases.containsKey("LINEUP")) {
            if (tableAliases.containsKey("STATION") || tableAliases.containsKey("SCHEDULE")
                    || tableAliases.containsKey("PROGRAM") || tableAliases.containsKey("PROGRAM_GENERIC")) {
                connector.joinTable("STATION", "LINEUP", "STATION_ID");
                tableAliases.put("STATION", EntityTableName.getEntityMappingTableAliases().get("STATION"));
            }
        }
        // Schedule joins
        if (tableAliases.containsKey("STATION")) {
            if (tableAliases.containsKey("SCHEDULE") || tableAliases.containsKey("PROGRAM")
                    || tableAliases.containsKey("PROGRAM_GENERIC")) {
                connector.joinTable("SCHEDULE", "STATION", "STATION_ID");
                tableAliases.put("SCHEDULE", EntityTableName.getEntityMappingTableAliases().get("SCHEDULE"));
            }
        }
        // program joins
        if (tableAliases.containsKey("SCHEDULE")) {
            if (tableAliases.containsKey("PROGRAM") || tableAliases.containsKey("PROGRAM_GENERIC")) {
                connector.joinTable("PROGRAM", "SCHEDULE", "PROGRAM_ID");
                tableAliases.put("PROGRAM", EntityTableName.getEntityMappingTableAliases().get("PROGRAM"));
            }
        }

        // Applies whether or not PROGRAM came from the chain; {PROGRAM, PROGRAM_GENERIC} alone
        // gives only this condition.
        if (tableAliases.containsKey("PROGRAM_GENERIC") && tableAliases.containsKey("PROGRAM")) {
            connector.joinTable("PROGRAM", "PROGRAM_GENERIC", "PROGRAM_ID");
        }

        // Empty when no linked pair is present, for example HEADEND alone.
        return connector.getSql();
    }

    /**
     * Collects join conditions between table aliases, separated by AND.
     */
    class JoinTableConnector {
        /**
         * Keeps AND from being written before the first condition; a new connector is made for
         * each resolveJoin call.
         */
        private boolean isFirstJoin = true;
        private final StringBuilder sql = new StringBuilder();

        /**
         * 
         * @param tab1 first table name
         * @param tab2 second table name
         * @param columnId column joined on in both tables
         */
        public void joinTable(String tab1, String tab2, String columnId) {
            if (!isFirstJoin) {
                sql.append(" AND ");
            }
            isFirstJoin = false;
            // Both sides use the same column name: ("STATION", "LINEUP", "STATION_ID") writes
            // STATION's alias.STATION_ID = LINEUP's alias.STATION_ID.
            sql.append(EntityTableName.getEntityMappingTableAliases().get(tab1)).append("." + columnId).append(" = ")
            .append(EntityTableName.getEntityMappingTableAliases().get(tab2)).append("." + columnId);
        }

        /**
         * 
         * @return a {@link String} that represents the SQL built.
         */
        public String getSql() {
            return sql.toString();
        }
    }
}
