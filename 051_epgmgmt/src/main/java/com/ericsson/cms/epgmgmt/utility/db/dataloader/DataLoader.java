/*
 * Runs a query on a read-only connection. Each row is turned into a value by the given
 * RowExtractor and filed under a key built from the chosen key columns. The zero-based positions
 * of the key columns, and of every column by its upper-case label, are stored alongside the rows
 * in the returned DataLoaderResult. Failures are logged and passed to an optional listener rather
 * than thrown, so callers always get a result object back.
 */
package com.ericsson.cms.epgmgmt.utility.db.dataloader;

import com.ericsson.cms.epgmgmt.utility.db.ResourceUtils;
import com.ericsson.cms.epgmgmt.utility.misc.CombinedKeyUtil;
import com.ericsson.cms.epgmgmt.utility.misc.ExceptionUtility;
import com.ericsson.cms.epgmgmt.utility.misc.OrderListValueMap;

import java.beans.ExceptionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility for data loading. Keys of the result map are generated from the
 * combination of given columns.
 */
public class DataLoader {
	private static Logger logger = LoggerFactory.getLogger(DataLoader.class);
	private final DataSource dataSource;
	/**
	 * These key columns are used by the two-argument load. Both constructors copy them, so later
	 * changes to the caller's array or list do not affect this loader.
	 */
	private final String[] defaultColumns;
	private final ExceptionListener exceptionListener;

	public DataLoader(DataSource dataSource, String[] defaultColumns,
			ExceptionListener exceptionListener) {
		this.dataSource = dataSource;
		this.defaultColumns = defaultColumns.clone();
		this.exceptionListener = exceptionListener;
	}

	public DataLoader(DataSource dataSource, List<String> defaultColumns,
			ExceptionListener exceptionListener) {
		this.dataSource = dataSource;
		List<String> tempColumns = new ArrayList<String>(defaultColumns);
		this.defaultColumns = tempColumns.toArray(new String[tempColumns
				.size()]);
		this.exceptionListener = exceptionListener;
	}

	/**
	 * get the data from db by using the defaultColumns
	 * @param getSql
	 * @param extractor
	 */
	public <T> DataLoaderResult<T> load(String getSql,
			RowExtractor<T> extractor) {
		return load(getSql, extractor, defaultColumns);
	}

	/**
	 * get the data from db by using the special columns
	 * @param getSql
	 * @param extractor
	 * @param columns
	 */
	public <T> DataLoaderResult<T> load(String getSql,
			RowExtractor<T> extractor, String[] columns) {
		DataLoaderResult<T> dataLoaderResult = new DataLoaderResult<T>();

		OrderListValueMap<T> rows = new OrderListValueMap<T>();

		Map<String, Integer> columnIndexMap = new HashMap<String, Integer>();
		Connection connection = null;
		ResultSet rs = null;
		PreparedStatement pStatement = null;
		try {
			connection = dataSource.getConnection();
			connection.setReadOnly(true);
			pStatement = ResourceUtils.createReadOnlyForwardStatement(
					connection, getSql);

			rs = pStatement.executeQuery();

			List<Integer> keyIndices = new ArrayList<Integer>();

			for (String key : columns) {
				// findColumn counts from one, so subtracting one makes the position zero-based: a
				// key in the first column is stored as 0. A name missing from the result set makes
				// findColumn throw, which lands in the catch below.
				keyIndices.add(rs.findColumn(key) - 1);
			}

			dataLoaderResult.setKeysIndices(keyIndices);

			ResultSetMetaData rsmd = rs.getMetaData();
			int colCount = rsmd.getColumnCount();
			for (int i = 1; i <= colCount; i++) {
				// Labels are upper-cased, so lookups in this map need upper-case names. If two
				// columns share a label, the later position replaces the earlier one.
				columnIndexMap.put(rsmd.getColumnLabel(i).toUpperCase(), i - 1);
			}
			dataLoaderResult.setMarkedColumnIndex(columnIndexMap);

			while (rs.next()) {
				// Interrupt the thread if it is forced to interrupt.
				ExceptionUtility.interruptThrownIfInterrupted();

				// Rows whose key column values are equal produce the same combined key for
				// rows.add.
				String key = CombinedKeyUtil.getCombinedKey(rs, columns);
				rows.add(key, extractor.extract(rs));
			}

		} catch (Exception ex) {
			// Any exception ends the loading, including one raised inside the row loop. The rows
			// read up to that point are still returned.
			String error = "Failed to execute the '" + getSql + "' to load data. "
					+ ExceptionUtils.getRootCauseMessage(ex);
			logger.error(error, ex);
			if (exceptionListener != null) {
				exceptionListener.exceptionThrown(ex);
			}
		} finally {
			// The statement and result set are closed before the connection they came from.
			ResourceUtils.closeResource(pStatement, rs);
			ResourceUtils.closeResource(connection);
		}

		// This runs after the catch, so a failed query still returns a result. It holds whatever
		// rows were added, possibly none, and the key indices or column map stay null if the
		// failure came before they were set.
		dataLoaderResult.setDatas(rows);

		return dataLoaderResult;
	}
}
