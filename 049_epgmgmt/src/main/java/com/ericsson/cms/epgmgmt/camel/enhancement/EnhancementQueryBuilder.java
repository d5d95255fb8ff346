/*
 * Builds SELECT statements over the PROGRAM table for one provider, and filterType picks the WHERE
 * clause. Callers set the predicate, provider id and filter inputs, then call builderSQL. For
 * LEADINGTASK the returned text still holds the {PROGRAM_ID_LIST} placeholder. The caller then
 * loops while isHasNext is true and passes that same template to builderNextSQL, which fills in up
 * to 1000 quoted ids per call and moves a shared cursor forward.
 */
package com.ericsson.cms.epgmgmt.camel.enhancement;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

/**
 * <p>
 * Allow to build query SQL
 * </p>
 */
public class EnhancementQueryBuilder {

	/**
	 * Ids per IN list: a list of 2500 ids yields batches of 1000, 1000 and 500.
	 */
	private static final int MAX_BATCH_SIZE = 1000;
	/**
	 * for performance, avoid dynamically expand capacity
	 */
	private static final int BATCH_BUFFER_CAPACITY = 103000;
	private static final String SQL_CLAUSE_PRIVIDER = "SELECT {predicate} FROM PROGRAM WHERE PROVIDER_ID  = {provider_id}";
	private static final String SQL_CLAUSE_TIMES = "SELECT {predicate} " + " FROM PROGRAM "
			+ "WHERE PROVIDER_ID = {provider_id} " + "AND (UPDATE_DATE>=TO_TIMESTAMP('{lastJobEndTime}','YYYY-MM-DD HH24:MI:SS') "
			+ "OR CREATE_DATE>=TO_TIMESTAMP('{lastJobStartTime}','YYYY-MM-DD HH24:MI:SS'))";
	private static final String SQL_CLAUSE_PROGRAMS = "SELECT {predicate} FROM PROGRAM WHERE PROVIDER_ID  = {provider_id} AND PROGRAM_ID IN ( {PROGRAM_ID_LIST})";

	private static final String SQL_PREDICATE_DELIMITER = ",";

	private String lastJobStartTime;
	private String lastJobEndTime;

	/**
	 * With the default EMPTYFILTER, builderSQL filters on provider only.
	 */
	private FilterTypeEnum filterType = FilterTypeEnum.EMPTYFILTER;
	private List<String> programIds;
	private String predicate;
	private List<String> sqlPredicateFields;
	private List<String> mergeEtvFields;
	private Long providerId;

	/**
	 * Cursor into programIds for the next batch. Only builderSQL resets it, and only in
	 * LEADINGTASK mode.
	 */
	private int programIdsStartIndex;
	
	private Map<String, String> dbMapToEtv;

	public Long getProviderId() {
		return providerId;
	}

	public void setProviderId(Long providerId) {
		this.providerId = providerId;
	}

	public String getPredicate() {
		return predicate;
	}

	/**
	 * Keeps the list and joins it with commas, so [PROGRAM_ID, TITLE] becomes PROGRAM_ID,TITLE.
	 * setSqlPredicateFields updates only the list, not this string.
	 */
	public void setPredicate(List<String> predicates) {
		this.sqlPredicateFields = predicates;
		predicate = StringUtils.join(predicates.toArray(), SQL_PREDICATE_DELIMITER);
	}

	public List<String> getProgramIds() {
		return programIds;
	}

	public void setProgramIds(final List<String> programIds) {
		this.programIds = programIds;
	}

	public FilterTypeEnum getFilterType() {
		return filterType;
	}

	public void setFilterType(FilterTypeEnum filterType) {
		this.filterType = filterType;
	}

	public String getLastJobStartTime() {
		return lastJobStartTime;
	}

	public void setLastJobStartTime(String lastJobStartTime) {
		this.lastJobStartTime = lastJobStartTime;
	}

	public String getLastJobEndTime() {
		return lastJobEndTime;
	}

	public void setLastJobEndTime(String lastJobEndTime) {
		this.lastJobEndTime = lastJobEndTime;
	}

	public String builderSQL() {
		if (filterType == FilterTypeEnum.LEADINGTASK) {
			this.programIdsStartIndex = 0;
			return sqlBaseSetting(SQL_CLAUSE_PROGRAMS);
		} else if (filterType == FilterTypeEnum.SINCELASTME) {
			// lastJobEndTime is compared with UPDATE_DATE and lastJobStartTime with CREATE_DATE.
			// Both must be set and must match the YYYY-MM-DD HH24:MI:SS pattern that the query
			// parses them with.
			return sqlBaseSetting(SQL_CLAUSE_TIMES).replace("{lastJobEndTime}", lastJobEndTime).replace("{lastJobStartTime}",
					lastJobStartTime);
		} else {
			return sqlBaseSetting(SQL_CLAUSE_PRIVIDER);
		}
	}

	/**
	 * Needs programIds to be set; stays true until the cursor passes the last id.
	 */
	public boolean isHasNext() {
		return this.programIdsStartIndex < this.programIds.size();
	}
	
	public String builderNextSQL(String sql){
		int toIndex = this.programIdsStartIndex + MAX_BATCH_SIZE;
		// Clamp to the end of the list: with 2500 ids and the cursor at 2000, toIndex 3000 becomes
		// 2500.
		toIndex = toIndex < this.programIds.size() ? toIndex : this.programIds.size();
		List<String> subProgramIds = this.programIds.subList(this.programIdsStartIndex, toIndex);
		// Past the end the sublist is empty, so an empty string is returned and the cursor stays
		// where it is.
		if(subProgramIds.isEmpty()){
			return "";
		}
		String ids = toSqlString(subProgramIds);
		// The cursor moves only after the ids are rendered, so the next call starts at the first
		// unused id.
		this.programIdsStartIndex = toIndex;
		return sql.replace("{PROGRAM_ID_LIST}",ids);
	}

	private String toSqlString(List<String> subProgramIds) {
		if (CollectionUtils.isEmpty(subProgramIds)) {
			return "";
		}
		StringBuilder sb = new StringBuilder(BATCH_BUFFER_CAPACITY);
		for (String id : subProgramIds) {
			// quotes are doubled so an id cannot end the SQL string literal
			sb.append("'").append(id == null ? null : id.replace("'", "''")).append("',");
		}
		// Drop the trailing comma, so ids a and b render as 'a','b'. A null id appends the text
		// null inside the quotes.
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}
	
	private String sqlBaseSetting(String sql) {
		// predicate and providerId must both be set before builderSQL, since each is substituted
		// as text.
		return sql.replace("{predicate}", predicate).replace("{provider_id}", providerId.toString());
	}

	public List<String> getSqlPredicateFields() {
		return sqlPredicateFields;
	}

	public void setSqlPredicateFields(List<String> sqlPredicateFields) {
		this.sqlPredicateFields = sqlPredicateFields;
	}

	public Map<String, String> getDbMapToEtv() {
		return dbMapToEtv;
	}

	public void setDbMapToEtv(Map<String, String> dbMapToEtv) {
		this.dbMapToEtv = dbMapToEtv;
	}

	public List<String> getMergeEtvFields() {
		return mergeEtvFields;
	}

	public void setMergeEtvFields(List<String> mergeEtvFields) {
		this.mergeEtvFields = mergeEtvFields;
	}
}
