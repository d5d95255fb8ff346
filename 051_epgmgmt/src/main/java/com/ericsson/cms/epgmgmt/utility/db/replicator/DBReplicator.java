package com.ericsson.cms.epgmgmt.utility.db.replicator;

import com.ericsson.cms.epgmgmt.utility.db.replicator.DBReplicationConfig.ReplicateDirection;
import com.ericsson.cms.epgmgmt.utility.time.StackTimer;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps one ReplicationWorker used by every call on this instance. Its counters are reset at the
 * start of each replicate call.
 */
public class DBReplicator {
    private static Logger logger = LoggerFactory.getLogger(DBReplicator.class);

    private ReplicationWorker writeManager;

    public DBReplicator(int threadCount) {
        writeManager = new ReplicationWorker(threadCount);
    }

    /**
     * Source and target tables are same. Achieve isomorphism replication
     *
     * @param sourceDataSource source database connection
     * @param targetDataSource target database connection
     * @param tables           Source and target tables
     * @param direction        Replication type
     * @param recordCountPerTask   batch size for insert
     * @return DBReplicateResult
     * @throws ExecutionException
     * @throws SQLException
     */
    public DBReplicateResult replicate(DataSource sourceDataSource, DataSource targetDataSource,
            Table tables[], ReplicateDirection direction, int recordCountPerTask) throws ExecutionException, SQLException {
        // The same array serves as source and target, so each table is copied onto itself in the
        // target data source.
        return replicate(sourceDataSource, targetDataSource, tables, tables, direction, recordCountPerTask);
    }

    /**
     * Source and target tables are different
     *
     * @param sourceDataSource source database connection
     * @param targetDataSource target database connection
     * @param srcTables        Source table
     * @param targetTables     target table
     * @param direction        Replication type
     * @param recordCountPerTask   batch size for insert
     * @return DBReplicateResult
     * @throws ExecutionException
     * @throws SQLException
     */
    public DBReplicateResult replicate(DataSource sourceDataSource, DataSource targetDataSource,
                                       Table srcTables[], Table targetTables[], ReplicateDirection direction, int recordCountPerTask) throws ExecutionException, SQLException {
        // Merge and continue-on-error default to false.
        return replicate(sourceDataSource, targetDataSource, srcTables, targetTables, direction, recordCountPerTask, false, false);
    }

    /**
     * Source and target tables are different
     * @param sourceDataSource source database connection
     * @param targetDataSource the target database connection
     * @param srcTables source table
     * @param targetTables target table
     * @param direction Replication type
     * @param recordCountPerTask batch size for insert
     * @param isMerge check specified key in tables to decide whether UPDATE or insert
     * @param continueOnError when set true, the insert thread will continue no matter batch insert error occur
     * @return DBReplicateResult
     * @throws ExecutionException
     * @throws SQLException
     */
    public DBReplicateResult replicate(DataSource sourceDataSource, DataSource targetDataSource,
            Table srcTables[], Table targetTables[], ReplicateDirection direction, int recordCountPerTask, boolean isMerge, boolean continueOnError) throws ExecutionException, SQLException {
        StackTimer stackTimer = new StackTimer();
        stackTimer.mark();
        // Flags travel as strings and are read back with Boolean.valueOf in DBReplicationConfig.
        Map<String, String> replicateOptionMap = new HashMap<String, String>();
        replicateOptionMap.put(DBReplicationConfig.OPTION_KEY_IS_MERGE, Boolean.toString(isMerge));
        replicateOptionMap.put(DBReplicationConfig.OPTION_KEY_CONTINUE_ON_BATCH_ERROR, Boolean.toString(continueOnError));
        // Reset first so the result counts only the tables of this call.
        writeManager.resetTotalRecords();
        // Tables are paired by index. Entries beyond the shorter array are skipped without notice,
        // and empty arrays give a zero result.
        for (int index = 0; index < srcTables.length && index < targetTables.length; index++) {
            writeManager.replicate(new DBReplicationConfig(sourceDataSource, srcTables[index], targetDataSource, targetTables[index], direction, recordCountPerTask, replicateOptionMap));
        }
        // Worker totals become the read count and records handled become the written count.
        DBReplicateResult result = new DBReplicateResult(writeManager.getTotalRecords(), writeManager.getRecordsHandled());
        logger.info("All tables are replicated. {} Records loaded, {} Records Handled in {} seconds",
                new Object[] { result.getTotalRecordsReaded(), result.getTotalRecordsWrited(), stackTimer.timeIt() });
        return result;
    }

    /**
     * The source is read through the given reader
     *
     * @param sourceReader Data souce
     * @param targetDataSource Target db connection
     * @param targetTable target table
     * @param direction Replication type
     * @param recordCountPerTask batch size per insert
     * @return DBReplicateResult
     * @throws ExecutionException
     * @throws SQLException
     */
    public DBReplicateResult replicate(IReader sourceReader, DataSource targetDataSource,
                                       Table targetTable, ReplicateDirection direction, int recordCountPerTask) throws ExecutionException, SQLException {
        return replicate(sourceReader, targetDataSource, targetTable, direction, recordCountPerTask, false);
    }

	/**
	 *
	 * The source can be specific DataReader
	 * @param sourceReader specified datasource
	 * @param targetDataSource target db connection
	 * @param targetTable target table
	 * @param direction replication type
	 * @param recordCountPerTask batch size per insert
	 * @param continueOnError - Whether the insert continue on error
	 * @return DBReplicateResult
	 * @throws ExecutionException
	 * @throws SQLException
	 */
    public DBReplicateResult replicate(IReader sourceReader, DataSource targetDataSource,
                                   Table targetTable, ReplicateDirection direction, int recordCountPerTask, boolean continueOnError) throws ExecutionException, SQLException {
        // Same flow as the table-based variant but with a single reader-sourced config.
        StackTimer stackTimer = new StackTimer();
        stackTimer.mark();
        writeManager.resetTotalRecords();
        // The reader-based config never enables merge.
        writeManager.replicate(new DBReplicationConfig(sourceReader, targetDataSource, targetTable, direction, recordCountPerTask, continueOnError));
        DBReplicateResult result = new DBReplicateResult(writeManager.getTotalRecords(), writeManager.getRecordsHandled());
        logger.info("All tables are replicated. {} Records loaded, {} Records Handled in {} seconds",
                new Object[] { result.getTotalRecordsReaded(), result.getTotalRecordsWrited(), stackTimer.timeIt() });
        return result;
    }

    public void shutdown() {
        logger.debug("Trying to shutdown writemanager thread");
        writeManager.shutdown();
    }

    /**
     * The previous worker is not shut down when it is replaced.
     */
    public void setWriteManager(ReplicationWorker writeManager) {
        this.writeManager = writeManager;
    }

}
