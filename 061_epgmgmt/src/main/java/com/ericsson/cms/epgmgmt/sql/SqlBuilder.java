package com.ericsson.cms.epgmgmt.sql;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * A base sql builder for select: select + where + order by are combined into
 * a complete sql sentence. The where and order by clauses can be created with
 * WhereBuilder and OrderByBuilder.
 * 
 */
public class SqlBuilder {
	private String select;
	private String where;
	private String orderBy;

	public SqlBuilder withSelect(String select) {
		this.select = select;
		return this;
	}

	/**
	 * Only the select is required. A blank where or order by clause is left out.
	 */
	public String build() {
		Validate.notEmpty(this.select, "Select clause cannot be null !");
		StringBuilder sql = new StringBuilder(this.select);
		// construct where clause
		sql.append(createClause(where, "WHERE"));

		// construct order by clause
		sql.append(createClause(orderBy, "ORDER BY"));
		return sql.toString();
	}

	private String createClause(String clause, String prefix) {
		if (StringUtils.isBlank(clause))
			return "";
		// A clause that already starts with its keyword, such as WhereBuilder or OrderByBuilder
		// output, is used as is so the keyword is not doubled. "name='x'" becomes " WHERE
		// name='x'".
		boolean hasWherePrefix = clause.toUpperCase().trim().startsWith(prefix.trim());
		return hasWherePrefix ? (" " + clause) : " " + prefix + " " + clause;
	}

	public SqlBuilder withWhere(String where) {
		this.where = where;
		return this;
	}

	public SqlBuilder withOrderBy(String orderBy) {
		this.orderBy = orderBy;
		return this;
	}
}
