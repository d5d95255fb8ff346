/*
 * Settings for replicating one table. The source is either a prepared IReader or a source data
 * source plus table, and each source is set by one constructor only. Every full constructor passes
 * the destination data source and table, direction, rows per task, and the merge and
 * continue-on-error flags through updateCommonFields. The reader constructors leave the source
 * fields null, and the map constructor leaves the reader null.
 */
package com.ericsson.cms.epgmgmt.utility.db.replicator;

import java.util.Map;

import javax.sql.DataSource;

public class DBReplicationConfig {

    //source can be null if reader is initialized.
    private DataSource srcDataSource;

    private Table srcTable;

    private DataSource destDataSource;

    private Table destTable;

    /**
     * Number of rows handed to each write task, the insert batch size.
     */
    private int recordCountPerTask;

    private ReplicateDirection direction;

    private IReader reader;

    private boolean continueOnError;
    private boolean isMerge;

    /**
     * Option-map keys; values go through Boolean.valueOf, so a missing key or any text other than
     * "true" (any case) gives false.
     */
    public static final String OPTION_KEY_IS_MERGE = "isMerge";
    public static final String OPTION_KEY_CONTINUE_ON_BATCH_ERROR = "continueOnBatchError";

    public enum ReplicateDirection {
        STG_TO_STG,
        STG_TO_PROD,
        PROD_TO_PROD,
        PROD_TO_EXP,
        ISOMORPHISM // no conversion is to do.
    }

    public DBReplicationConfig() {

    }

    public DBReplicationConfig(IReader reader, DataSource destDataSource,
                               Table destTable, ReplicateDirection direction, int recordCountPerTask, boolean continueOnError) {
        // Merge defaults to false in this form.
        this(reader, destDataSource, destTable, direction, recordCountPerTask, false, continueOnError);
    }

    public DBReplicationConfig(IReader reader, DataSource destDataSource,
                               Table destTable, ReplicateDirection direction, int recordCountPerTask, boolean isMerge, boolean continueOnError) {
        this.reader = reader;
        updateCommonFields(destDataSource, destTable, direction, recordCountPerTask, isMerge, continueOnError);
    }

    public DBReplicationConfig(DataSource srcDataSource, Table srcTable, DataSource destDataSource,
                               Table destTable, ReplicateDirection direction, int recordCountPerTask, Map<String, String> optionMap) {

        this.srcDataSource = srcDataSource;
        this.srcTable = srcTable;

        // optionMap must be non-null, since both flags are looked up in it.
        updateCommonFields(destDataSource, destTable, direction, recordCountPerTask, Boolean.valueOf(optionMap.get(OPTION_KEY_IS_MERGE))
                , Boolean.valueOf(optionMap.get(OPTION_KEY_CONTINUE_ON_BATCH_ERROR)));
    }

    /**
     * Sets only destination and behaviour fields; the source table, source data source and reader
     * keep their values.
     */
    public void updateCommonFields(DataSource destDataSource,
                                   Table destTable, ReplicateDirection direction, int recordCountPerTask,
                                   boolean isMerge, boolean continueOnError) {
        this.destDataSource = destDataSource;
        this.destTable = destTable;
        this.direction = direction;
        this.recordCountPerTask = recordCountPerTask;
        this.isMerge = isMerge;
        this.continueOnError = continueOnError;
    }

    public DataSource getSrcDataSource() {
        return srcDataSource;
    }

    public Table getSrcTable() {
        return srcTable;
    }

    public DataSource getDestDataSource() {
        return destDataSource;
    }

    public Table getDestTable() {
        return destTable;
    }

    public int getRecordCountPerTask() {
        return recordCountPerTask;
    }

    public ReplicateDirection getDirection() {
        return direction;
    }

    public IReader getReader() {
        return reader;
    }

    public boolean isContinueOnError() {
        return continueOnError;
    }

    public boolean isMerge() {
        return isMerge;
    }
}
