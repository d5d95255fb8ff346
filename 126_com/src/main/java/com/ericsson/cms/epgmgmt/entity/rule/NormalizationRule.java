package com.ericsson.cms.epgmgmt.entity.rule;

import com.ericsson.cms.epgmgmt.entity.rule.predicate.ChangeCausingPredicate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Entity;

/**
 * Normalization rule inherits from regular rule defined in super class
 * and can render itself as an SQL update statement.
 */
@Entity
public class NormalizationRule extends Rule<ChangeCausingPredicate>
{
    private static final long serialVersionUID = -7868473192463327574L;
    
    public String getRuleAsSqlString(boolean isPublisher) throws RuntimeException
    {
        // The statement built has the form UPDATE T SET C = (SELECT 'lit' FROM STG_T a WHERE join
        // AND (clauses) AND ROWNUM =1). The target table gets no prefix.
        StringBuilder query = new StringBuilder("UPDATE ");
        StringBuilder select = new StringBuilder("SELECT ");
        StringBuilder from = new StringBuilder("FROM ");
        StringBuilder clause = new StringBuilder();
        List<Clause> rClasuses = getClauses();
        
        // build unique table items in rule for use in from and where clauses
        Map<String, String> tableAliases = new HashMap<String, String>();
        
        // the predicate column is set to the predicate literal value
        ChangeCausingPredicate nPredicate = getPredicate();
        query.append(nPredicate.getEntityMapping().getTableName().trim().toUpperCase()).append(" SET ").append(nPredicate.getEntityMapping().getColumnName()).append(" = ");
        
        // Only a literal predicate value is used. A null literal becomes the quoted text 'null'.
        select.append("'").append(Clause.escapeSqlLiteral(nPredicate.getLiteralValue())).append("' ");
        
        if (rClasuses != null && rClasuses.size() > 0)
        {
            boolean isFirstClause = true;
            for (Clause rCl : rClasuses)
            {
                // The map keeps each table only once, so several clauses on the same table give a
                // single FROM entry.
                tableAliases.put(rCl.getEntityMapping().getTableName().trim().toUpperCase(), RuleSqlGenerator.getEntityMappingTableAliases().get(rCl.getEntityMapping().getTableName().trim().toUpperCase()));
                
                if (rCl.getCompareToMappedValue() != null)
                {
                    tableAliases.put(rCl.getCompareToMappedValue().getTableName().trim().toUpperCase(), RuleSqlGenerator.getEntityMappingTableAliases().get(rCl.getCompareToMappedValue().getTableName().trim().toUpperCase()));
                }
                // Clauses are joined in list order, and Rule orders that list by the ordering
                // field.
                clause.append(rCl.getClauseAsSqlString(isFirstClause));
                isFirstClause = false;
            }
        }
        
        // set from and where clause based on tables used in table and clause
        String join = RuleSqlGenerator.resolveJoin(tableAliases);
        
        // export tables for publishers, staging tables otherwise
        if (tableAliases.size() != 0)
        {
            for (String tableName : tableAliases.keySet())
            {
                // Every table takes the same prefix: EXP_ for publishers, STG_ otherwise.
                if (isPublisher)
                    from.append("EXP_");
                else
                    from.append("STG_");
                from.append(tableName).append(" ").append(tableAliases.get(tableName)).append(", ");
            }
            // This removes the trailing ", " before the WHERE text is added.
            from.delete(from.lastIndexOf(","), from.length()).append(" ");
        }
        else
            from.append("DUAL ");
        // WHERE is only added when a join or clauses follow it.
        select.append(from.toString());
        if ((null != join && join.length() > 0) || clause.length() > 0)
            select.append(" WHERE ");
        if (null != join && join.length() > 0)
            select.append(join);
        if (clause.length() > 0)
        {
            if (join != null && join.length() > 0)
                select.append(" AND ");
            select.append("(").append(clause.toString()).append(")");
            // ROWNUM =1 is only added when clauses exist, so that the subquery returns a single
            // value.
            select.append(" AND ROWNUM =1 ");
        }
        query.append("(").append(select.toString()).append(")");
        return query.toString();
    }
}
