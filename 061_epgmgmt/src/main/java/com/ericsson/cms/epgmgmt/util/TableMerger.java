/*
 * Merges rows of a staging table into an in-memory copy of a production table. merge first loads
 * every production row into a map keyed by combined key, then reads each staging row, shifts it to
 * the production column layout and either adds it or merges it into the matching entry. The create
 * and update dates are kept in the last two positions of each row. mergeWithEmpty decides whether
 * blank staging values overwrite production values. getMergeRecord reads the result and is only
 * usable once merge has run.
 */
package com.ericsson.cms.epgmgmt.util;

import com.ericsson.cms.epgmgmt.utility.misc.CombinedKeyUtil;
import com.ericsson.cms.epgmgmt.utility.db.dataloader.DataLoader;
import com.ericsson.cms.epgmgmt.utility.db.dataloader.GeneralRowExtractor;
import com.ericsson.cms.epgmgmt.utility.db.replicator.Table;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 *
 * Data merge implementation
 *
 *
 */
public class TableMerger {
    private static final Logger LOGGER = Logger.getLogger(TableMerger.class);
    private final static int SKIP_LEN = 2; //create and update date columns
    private final DataSource dataSource;
    private final Table table;
    private final DataLoader prodDataLoader;

    /**
     * Maps combined key to row; null until merge loads the production rows, after which the same
     * map also receives the staging rows, so it ends holding the merged result.
     */
    private Map<String, Object[]> mergedRecords;
    /**
     * When true, a matched staging row replaces the stored row outright, blanks included; when
     * false, only its non-null, non-empty values are copied onto the stored row.
     */
    private final boolean mergeWithEmpty;

    public TableMerger(final DataSource dataSource, final Table table, boolean mergeWithEmpty) {
        this.dataSource = dataSource;
        this.table = table;
        this.mergeWithEmpty = mergeWithEmpty;
        // The loader gets the table's key columns, the same ones merge later passes to
        // CombinedKeyUtil for staging rows, so both sides are keyed alike.
        prodDataLoader = new DataLoader(dataSource, table.getKeys().toArray(new String[0]), null);
    }

    private Map<String, Object[]> loadDbData2Memory() {

        String selectSql = table.getSelectSql();
        LOGGER.info(String.format("LoadDbData2Memory,selecSql=%s", selectSql));
        // Replaces any earlier map, so calling merge again starts from fresh production data
        // rather than from the previous merge result.
        mergedRecords = prodDataLoader.load(selectSql, new GeneralRowExtractor()).toSimpleMap();
        return mergedRecords;
    }

    public void merge() {
        LOGGER.info(String.format("loading %s to memory", table.getTableName()));
        loadDbData2Memory();
        LOGGER.info(String.format("load %s to memory, done", table.getTableName()));

        //Iterate over staging table
        final String selectSql = table.getStgTable().getSelectSql();
        LOGGER.info("merge selectSql=" + selectSql);
        final List<String> keys = table.getKeys();
        final String tableName = table.getTableName().toLowerCase();
        final JdbcTemplate jdbcTemplate = new JdbcTemplate(this.dataSource);
        try {
            // The RowMapper is used only for its per-row callback: each row is merged as a side
            // effect and null is returned, so the list that query builds is discarded.
            jdbcTemplate.query(selectSql, new RowMapper() {

                @Override
                public Object mapRow(final ResultSet rs, final int rowNum) throws SQLException {
                    int colCount = rs.getMetaData().getColumnCount();
                    Object[] record = new Object[colCount];
                    for (int i = 1; i <= colCount; i++) {
                        // JDBC columns are numbered from 1 while the array starts at 0.
                        record[i - 1] = rs.getObject(i);
                    }
                    final String keyValue = CombinedKeyUtil.getCombinedKey(rs, keys.toArray(new String[0]));

                    mergeRecord(record, keyValue, tableName);

                    return null;
                }

            });
        } catch (DataAccessException e) {
            LOGGER.error("data merge fail:" + e.getMessage());
            // Logged then rethrown unchanged; rows merged before the failure stay in
            // mergedRecords.
            throw e;
        }
    }

    public Collection<Object[]> getMergeRecord() {
        // Returns the map's values view; before merge has run, mergedRecords is null and this call
        // fails.
        return mergedRecords.values();
    }

    private void mergeRecord(final Object[] srcRecord, String keyValue, String tableName) {

        //schema difference, stg has an extra first column
        final Object[] tunedSrcRecord = new Object[srcRecord.length + 1];
        // Drops the staging-only first column and leaves the last two slots null for the create
        // and update dates; e.g. staging row [s, a, b, c] becomes [a, b, c, null, null].
        System.arraycopy(srcRecord, 1, tunedSrcRecord, 0, srcRecord.length - 1);

        Object[] existingRecord = this.mergedRecords.get(keyValue);

        if (existingRecord == null) {
            // A key not found in production is a new row, so both dates are set to now.
            touchCreateDate(tunedSrcRecord);
            touchUpdateDate(tunedSrcRecord);
            mergedRecords.put(keyValue, tunedSrcRecord);
        } else {
            // Keeps the production create and update dates; positions come from the existing row's
            // length, so both arrays are expected to be the same length.
            copyCreateAndUpdateTime(existingRecord, tunedSrcRecord);

            if (mergeWithEmpty) {
                // Only data columns are compared; the dates just copied into the last two slots
                // are excluded.
                boolean updated = isRecordChanaged(tunedSrcRecord, existingRecord, SKIP_LEN);
                if (updated) {
                    touchUpdateDate(tunedSrcRecord);
                }
                mergedRecords.put(keyValue, tunedSrcRecord);

            } else {
                // Snapshot taken before the in-place copy so the change check can compare before
                // and after; the stored array itself is modified and stays in the map.
                Object[] existingRecordCopy = Arrays.copyOf(existingRecord, existingRecord.length);
                copyNotEmptyValue(tunedSrcRecord, existingRecord, SKIP_LEN);

                boolean updated = isRecordChanaged(existingRecord, existingRecordCopy, SKIP_LEN);
                if (updated) {
                    touchUpdateDate(existingRecord);
                }
            }
        }
    }

    /**
     * Compare the source record with the existing one, ignoring the trailing columns.
     * @param source merge result
     * @param exist existing record
     * @param skipCheckLen
     *            number of trailing columns not compared (create and update date)
     * @return true if any compared field differs
     */
    private boolean isRecordChanaged(final Object[] source, final Object[] exist, final int skipCheckLen) {
        int len = source.length - skipCheckLen;
        for (int i = 0; i < len; i++) {
            Object stagValue = source[i];
            Object prodValue = exist[i];

            // null against null counts as equal, but null against a value or two differing values
            // is a change; e.g. [a, null, t1, t2] vs [a, x, t3, t4] changes at index 1, while rows
            // differing only in dates are unchanged.
            if ((stagValue == null && prodValue != null) || (stagValue != null && !stagValue.equals(prodValue))) {
                return true;
            }
        }

        return false;

    }

    private void copyCreateAndUpdateTime(final Object[] srcRecord, final Object[] destRecord) {
        final int srcLen = srcRecord.length;
        // For a row of length 6 this copies indexes 4 and 5, the create and update dates.
        destRecord[srcLen - 2] = srcRecord[srcLen - 2];
        destRecord[srcLen - 1] = srcRecord[srcLen - 1];
    }

    private void touchCreateDate(final Object[] prodRecord) {
        touchDate(prodRecord, prodRecord.length - 2);
    }

    private void touchUpdateDate(final Object[] prodRecord) {
        touchDate(prodRecord, prodRecord.length - 1);
    }

    private void touchDate(final Object[] prodRecord, int index) {
        Date now = new Date();
        prodRecord[index] = new Timestamp(now.getTime());
    }

    /**
     * Copy from source to dest if source's field is not empty or null
     * @param srcRecord source record
     * @param destRecord destination record
     * @param skipScanLen number of trailing columns not copied
     */
    private void copyNotEmptyValue(final Object[] srcRecord, final Object[] destRecord, final int skipScanLen) {
        int len = srcRecord.length - skipScanLen;
        for (int i = 0; i < len; i++) {
            Object field = srcRecord[i];
            // Empty strings are treated like null and never overwrite; any other value, such as 0
            // or a space, is copied.
            if (field != null && !field.equals("")) {
                destRecord[i] = field;
            }
        }
    }
}
