/*
 * Builds a counting SQL query for a rule typed with LogPredicate. It collects the tables its
 * clauses refer to and gets join conditions and bridge tables from RuleSqlGenerator. It then
 * assembles SELECT COUNT(1) FROM the STG_ tables WHERE joins AND (clauses).
 */
package com.ericsson.cms.epgmgmt.entity.rule;

import com.ericsson.cms.epgmgmt.entity.rule.predicate.LogPredicate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Entity;

@Entity
public class ValidationRule extends Rule <LogPredicate> {

	private static final long serialVersionUID = 1953507924238192539L;

	public String getRuleAsSqlString() throws RuntimeException {
		StringBuilder query = new StringBuilder();
		query.append("SELECT COUNT(1) FROM ");

		StringBuilder from = new StringBuilder();
		StringBuilder clause = new StringBuilder();
		List<Clause> rClasuses = getClauses(); 
		boolean isFirstClause = true;
		
		Map<String, String> tableAliases = new HashMap<String, String>();

		if(rClasuses != null && rClasuses.size() > 0){
			// Table names are trimmed and upper-cased so they match the keys of the shared alias
			// map.
			for (Clause rCl : rClasuses) {
				// Add table aliases to context
				tableAliases.put(rCl.getEntityMapping().getTableName().trim().toUpperCase(), RuleSqlGenerator.getEntityMappingTableAliases().get(rCl.getEntityMapping().getTableName().trim().toUpperCase()));
				if(rCl.getCompareToMappedValue() != null){
					tableAliases.put(rCl.getCompareToMappedValue().getTableName().trim().toUpperCase(), RuleSqlGenerator.getEntityMappingTableAliases().get(rCl.getCompareToMappedValue().getTableName().trim().toUpperCase()));
				}
				// isFirstClause is true only for the first clause in the list.
				clause.append(rCl.getClauseAsSqlString(isFirstClause));
				isFirstClause = false;
			}
		} 

		// Resolve join
		String join = RuleSqlGenerator.resolveJoin(tableAliases);

		// Must come after resolveJoin, which may have added LINEUP or SCHEDULE to tableAliases.
		// HashMap iteration leaves the order of tables in FROM unspecified.
		if(tableAliases.size() != 0) {
			for (String tableName : tableAliases.keySet()) {
				from.append("STG_").append(tableName).append(" ").append(tableAliases.get(tableName)).append(", ");
			}
			// Cuts the trailing ", " after the last table and leaves one space before WHERE.
			from.delete(from.lastIndexOf(","), from.length()).append(" ");
		}

		query.append(from.toString()).append(" WHERE ");
		if(join != null && join.length() > 0) query.append(join);

		if(clause.length() > 0){
			if(join != null && join.length() > 0) query.append(" AND ");
			query.append("(").append(clause.toString()).append(")");
		}

		return query.toString();
	}
}
