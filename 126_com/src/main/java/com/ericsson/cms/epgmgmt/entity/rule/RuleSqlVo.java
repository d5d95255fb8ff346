/*
 * Pairs a map of table names to aliases with a clause SQL fragment. getTableAliases creates an
 * empty map on first use when none was given, so it never returns null.
 */
package com.ericsson.cms.epgmgmt.entity.rule;

import java.util.HashMap;
import java.util.Map;

public class RuleSqlVo {
	Map<String, String> tableAliases;
	String clauseSql; 

	public RuleSqlVo() {}

	public RuleSqlVo(Map<String, String> tableAliases, String clauseSql) {
		super();
		this.tableAliases = tableAliases;
		this.clauseSql = clauseSql;
	}

	public Map<String, String> getTableAliases() {
		if (tableAliases == null){
			tableAliases = new HashMap<String, String>(); 
		}
		return tableAliases;
	}

	public String getClauseSql() {
		return clauseSql;
	}

	public void setClauseSql(String clauseSql) {
		this.clauseSql = clauseSql;
	}

}
