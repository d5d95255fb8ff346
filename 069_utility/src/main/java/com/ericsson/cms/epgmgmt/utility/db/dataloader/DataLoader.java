/*
 * Runs a caller-supplied SQL query against a DataSource and groups the converted rows under a
 * combined key built from chosen key columns. load opens a read-only connection and finds the
 * zero-based positions of the key columns. It also builds a map from column label to position
 * using the result set metadata. It then hands each row to the RowExtractor and stores the value
 * under that row's key in an OrderListValueMap. Failures are logged and passed to the optional
 * ExceptionListener instead of being thrown, so callers always get a DataLoaderResult back,
 * possibly only partly filled.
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
 * general data loader, the caller supplies the query string, a row extractor and an exception listener
 */
public class DataLoader {

    private static Logger logger = LoggerFactory.getLogger(DataLoader.class);

    private final DataSource dataSource;

    /**
     * Key column names used when load is called without explicit columns; they are copied at
     * construction, so later changes to the caller's array or list do not reach the loader.
     */
    private final String[] defaultColumns;

    private final ExceptionListener exceptionListener;

    /**
     * The array is cloned here, so a null defaultColumns fails at construction with a
     * NullPointerException rather than later in load.
     */
    public DataLoader(DataSource dataSource, String[] defaultColumns, ExceptionListener exceptionHandler) {
        super();
        this.dataSource = dataSource;
        this.defaultColumns = defaultColumns.clone();
        this.exceptionListener = exceptionHandler;
    }

    public DataLoader(DataSource dataSource, List<String> defaultColumns,
            ExceptionListener exceptionHandler) {
        super();
        this.dataSource = dataSource;
        List<String> tempColumns = new ArrayList<String>(defaultColumns);
        this.defaultColumns = tempColumns.toArray(new String[tempColumns.size()]);
        this.exceptionListener = exceptionHandler;
    }

    /**
     * Same as the three-argument load, using the key columns given at construction.
     */
    public <T> DataLoaderResult<T> load(String getSql, RowExtractor<T> extractor) {
        return load(getSql, extractor, defaultColumns);
    }

    /**
     * @param getSql
     *            query to execute
     * @param extractor
     *            converts the current row
     * @param columns
     *            key columns used to build the combined row key
     * @return loaded rows with key and column indices
     */
    public <T> DataLoaderResult<T> load(String getSql, RowExtractor<T> extractor,
            String[] columns) {
        DataLoaderResult<T> dataLoaderResult = new DataLoaderResult<T>();

        OrderListValueMap<T> rows = new OrderListValueMap<T>();
        Map<String, Integer> columnIndexMap = new HashMap<String, Integer>();

        Connection connection = null;
        ResultSet rs = null;
        PreparedStatement pStatement = null;

        try {
            // get ready
            connection = dataSource.getConnection();
            connection.setReadOnly(true);
            pStatement = ResourceUtils.createReadOnlyForwardStatement(connection, getSql);

            // execute and get ResultSet
            rs = pStatement.executeQuery();

            // get key of column
            List<Integer> keyIndices = new ArrayList<Integer>();
            // findColumn is one-based, so subtracting one stores zero-based positions: a key
            // column in the second select position is recorded as 1. An unknown column name throws
            // here, before any row is read.
            for (String key : columns) {
                keyIndices.add(rs.findColumn(key) - 1);
            }
            dataLoaderResult.setKeysIndices(keyIndices);

            // marked column, in fact it is unordered
            ResultSetMetaData rsmd = rs.getMetaData();
            int colCount = rsmd.getColumnCount();
            for (int i = 1; i <= colCount; i++) {
                // Labels are upper-cased, so lookups in this map must use upper-case names; if two
                // columns share a label ignoring case, the later position wins.
                columnIndexMap.put(rsmd.getColumnLabel(i).toUpperCase(), i - 1);
            }
            dataLoaderResult.setMarkedColumnIndex(columnIndexMap);

            while (rs.next()) {
                // Checked once per row, so a long load stops soon after the thread is interrupted.
                ExceptionUtility.interruptThrownIfInterrupted();
                String key = CombinedKeyUtil.getCombinedKey(rs, columns);
                rows.add(key, extractor.extract(rs));
            }
        } catch (Exception ex) {
            // Nothing is rethrown: rows read before the failure stay in the result, and the key
            // indices or column map stay unset if the failure came before they were stored.
            logger.error(ExceptionUtils.getRootCauseMessage(ex));
            if (exceptionListener != null) {
                exceptionListener.exceptionThrown(ex);
            }
        } finally {
            ResourceUtils.closeResource(pStatement, rs);
            ResourceUtils.closeResource(connection);
        }

        // Set after the resources are closed, on both the success and the failure path.
        dataLoaderResult.setDatas(rows);
        return dataLoaderResult;
    }

}
