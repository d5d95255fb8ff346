/*
 * Turns the current row of a JDBC result set into a map of strings keyed by target field names.
 * For each configured column it reads the value as a string and stores it under the name that
 * dbToEtvMap gives for that column.
 */
package com.ericsson.cms.epgmgmt.camel.enhancement;

import com.ericsson.cms.epgmgmt.utility.db.dataloader.RowExtractor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.DatatypeConfigurationException;

public class MetadataEnhancementDBProgramExtractor implements RowExtractor<Map<String, String>> {
	private Map<String, String> dbToEtvMap;

	private List<String> sqlPredicateFields;

	public MetadataEnhancementDBProgramExtractor(List<String> sqlPredicateFields,
			Map<String, String> dbToEtvMap) {
		this.sqlPredicateFields = sqlPredicateFields;
		this.dbToEtvMap = dbToEtvMap;
	}

	@Override
	public Map<String, String> extract(ResultSet rs) throws SQLException, DatatypeConfigurationException {
		Map<String, String> programMap = new HashMap<String, String>();
		for (String key : this.sqlPredicateFields) {
			String value = rs.getString(key);
			// SQL NULL becomes "", so callers never see null values in the map.
			value = value == null ? "" : value;
			// Two columns mapped to the same target name leave only the later column's value, and
			// a column missing from dbToEtvMap is stored under a null key.
			programMap.put(this.dbToEtvMap.get(key), value);
		}
		return programMap;
	}

}
