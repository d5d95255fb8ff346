/*
 * Turns the current row into an array of column values in column order. Timestamp columns are read
 * through getTimestamp and all others through getObject.
 */
package com.ericsson.cms.epgmgmt.utility.db.dataloader;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;
import java.util.Map;

/**
 * Extract a row into a array of objects.
 * 
 */
public final class GeneralRowExtractor implements RowExtractor<Object[]> {

	/**
	 * Metadata is read on the first call and then reused, so one instance must only serve result
	 * sets that have the same columns.
	 */
	private boolean metaDataInited;
	private ResultSetMetaData rsmd;
	private int colCount;
	private Map<Integer, String> columnTypeNames = new HashMap<Integer, String>();

	@Override
	public Object[] extract(ResultSet rs) throws Exception {
		// Store some unchangeable data for reuse.
		if (!metaDataInited) {
			rsmd = rs.getMetaData();
			colCount = rsmd.getColumnCount();
			for (int i = 1; i <= colCount; i++) {
				columnTypeNames.put(i, rsmd.getColumnTypeName(i).toUpperCase());
			}
			metaDataInited = true;
		}
		Object[] record = new Object[colCount];
		// all column indexes start at 1.
		for (int i = 1; i <= colCount; i++) {
			// Any type name containing TIMESTAMP matches, so TIMESTAMP WITH TIME ZONE is also read
			// through getTimestamp.
			boolean isTimeStamp = columnTypeNames.get(i).contains("TIMESTAMP");
			Object value = isTimeStamp ? rs.getTimestamp(i) : rs.getObject(i);
			record[i - 1] = value;
		}
		return record;
	}
}
