/*
 * Copies table data into a target DataSource by wrapping each request in a DBReplicationConfig and
 * handing it to a single ReplicationWorker. Each replicate call first resets the worker's record
 * counters. It then submits one config per source/target table pair, or one config for a
 * reader-based source. Finally it reads the counters into a DBReplicateResult and logs them with
 * the time measured by a StackTimer. Because the counters live in the one shared worker, the
 * totals of one call only make sense if no other replicate call on the same instance runs at the
 * same time. shutdown passes the stop request to the worker.
 */
package com.ericsson.cms.epgmgmt.utility.db.replicator;

import com.ericsson.cms.epgmgmt.utility.time.StackTimer;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * help to replicate tables between data sources,
 * you can configure recordCountPerTask
 */
public class DBReplicator {

    private static Logger logger = LoggerFactory.getLogger(DBReplicator.class);

    /**
     * The single worker that every replicate call goes through; its totals are reset at the start
     * of each call and read at the end.
     */
    private ReplicationWorker writeManager;

    public DBReplicator(int threadCount) {
        this.writeManager = new ReplicationWorker(threadCount);
    }

    /**
     * Replicates each table into the table described the same way on the target, with merge and
     * continue-on-error both off.
     */
    public DBReplicateResult replicate(DataSource sourceDataSource, DataSource targetDataSource,
            Table[] tables,
            DBReplicationConfig.ReplicateDirection direction, int recordCountPerTask) throws ExecutionException,
            SQLException {
        return replicate(sourceDataSource, targetDataSource, tables, tables, direction,
                recordCountPerTask);
    }

    public DBReplicateResult replicate(DataSource sourceDataSource, DataSource targetDataSource,
            Table[] srcTables, Table[] targetTables,
            DBReplicationConfig.ReplicateDirection direction, int recordCountPerTask) throws ExecutionException,
            SQLException {
        // Delegates with isMerge and continueOnError both false.
        return replicate(sourceDataSource, targetDataSource, srcTables, targetTables, direction,
                recordCountPerTask, false, false);
    }

    /**
     * @param sourceDataSource
     * @param targetDataSource
     * @param srcTables
     * @param targetTables
     * @param direction
     * @param recordCountPerTask
     * @param isMerge
     *            passed to the replication as the isMerge option
     * @param continueOnError
     *            whether if continue on fail in importing db
     * @throws ExecutionException
     * @throws SQLException
     */
    public DBReplicateResult replicate(DataSource sourceDataSource, DataSource targetDataSource,
            Table[] srcTables, Table[] targetTables, DBReplicationConfig.ReplicateDirection direction,
            int recordCountPerTask, boolean isMerge, boolean continueOnError)
            throws ExecutionException, SQLException {
        StackTimer stackTimer = new StackTimer();
        stackTimer.mark();

        Map<String, String> replicateOptionMap = new HashMap<String, String>();
        // The options reach the replication as the strings "true" or "false" under these two keys;
        // the same map instance is shared by every table config of this call.
        replicateOptionMap.put("isMerge", Boolean.toString(isMerge));
        replicateOptionMap.put("continueOnBatchError", Boolean.toString(continueOnError));

        writeManager.resetTotalRecords();

        // Tables are paired by index, and the loop stops at the shorter array: with three source
        // tables and two target tables only the first two pairs are replicated and the third
        // source table is ignored.
        for (int index = 0; index < srcTables.length && index < targetTables.length; index++) {
            writeManager.replicate(new DBReplicationConfig(sourceDataSource,
                    srcTables[index],
                    targetDataSource,
                    targetTables[index],
                    direction, recordCountPerTask, replicateOptionMap));
        }

        // Built after all configs are submitted, from the worker's counters as they stand at that
        // moment.
        DBReplicateResult result = new DBReplicateResult(writeManager.getTotalRecords(),
                writeManager.getRecordsHandled());

        logger.info("All tables are replicated. {} Records loaded, {} Records Handled in {} seconds",
                new Object[] { result.getTotalRecordsReaded(), result.getTotalRecordsWrited(),
                        stackTimer.timeIt() });

        return result;
    }

    public DBReplicateResult replicate(IReader sourceReader, DataSource targetDataSource,
            Table targetTable,
            DBReplicationConfig.ReplicateDirection direction, int recordCountPerTask) throws ExecutionException,
            SQLException {

        return replicate(sourceReader, targetDataSource, targetTable, direction, recordCountPerTask,
                false);
    }

    /**
     * Reader-based variant: one target table is fed from an IReader, and continueOnError goes
     * straight to the config rather than through an option map.
     */
    public DBReplicateResult replicate(IReader sourceReader, DataSource targetDataSource,
            Table targetTable, DBReplicationConfig.ReplicateDirection direction, int recordCountPerTask,
            boolean continueOnError) throws ExecutionException, SQLException {
        StackTimer stackTimer = new StackTimer();
        stackTimer.mark();

        writeManager.resetTotalRecords();
        writeManager.replicate(new DBReplicationConfig(sourceReader, targetDataSource, targetTable,
                direction, recordCountPerTask, continueOnError));

        DBReplicateResult result = new DBReplicateResult(writeManager.getTotalRecords(),
                writeManager.getRecordsHandled());

        logger.info("All tables are replicated. {} Records loaded, {} Records Handled in {} seconds",
                new Object[] { result.getTotalRecordsReaded(), result.getTotalRecordsWrited(),
                        stackTimer.timeIt() });

        return result;
    }

    public void shutdown() {
        logger.debug("Trying to shutdown writemanager thread");
        writeManager.shutdown();
    }

    /**
     * replaces the replication worker
     */
    public void setWriteManager(ReplicationWorker writeManager) {
        // Lets callers substitute a worker; the worker being replaced is not shut down by this
        // method.
        this.writeManager = writeManager;
    }
}
