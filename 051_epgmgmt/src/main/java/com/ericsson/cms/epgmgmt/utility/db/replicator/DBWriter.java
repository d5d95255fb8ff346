/*
 * Writes one chunk of records (each an Object[] of column values in parameter order) into a target
 * table over JDBC. It either batch-inserts them or merges them: a batch update first, then an
 * insert of only the rows that no update touched. call picks the mode from isMerge. Each write
 * path opens its own connection and runs initTimezoneHandler on it, so timestamp columns are bound
 * through a handler chosen from the source and target database names. continueOnError decides
 * whether a batch failure is rethrown or logged and turned into a count of the rows the driver did
 * write.
 */
package com.ericsson.cms.epgmgmt.utility.db.replicator;

import com.ericsson.cms.epgmgmt.utility.db.ResourceUtils;
import com.ericsson.cms.epgmgmt.utility.misc.ExceptionUtility;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.sql.DataSource;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * call returns the number of rows the driver reported as written, which can be less than the
 * number of records handed in.
 */
public class DBWriter implements Callable<Long> {
  private Logger logger = LoggerFactory.getLogger(DBWriter.class);

  private final DataSource dataSource;
  private final Table table;
  private final List<Object[]> records;
  private boolean isMerge;
  private boolean continueOnError;
  /**
   * Null unless setSourceDBType is called before call; a null source makes TimeZoneHandlerFactory
   * return the default handler.
   */
  private String sourceDBType = null;
  private String targetDBType;
  /**
   * Set by initTimezoneHandler on each new connection. setTimestamp relies on it, so parameters
   * may only be bound after that call.
   */
  private TimezoneHandler timezoneHandler;

  private static final String EDB_DATABASE = "EnterpriseDB";

  public DBWriter(DataSource dataSource, Table table, List<Object[]> records) {
    this(dataSource, table, records, false, false);
  }

  public DBWriter(DataSource dataSource, Table table, List<Object[]> records, boolean isMerge, boolean continueOnError) {
    this.dataSource = dataSource;
    this.table = table;
    this.records = records;
    this.isMerge = isMerge;
    this.continueOnError = continueOnError;
  }

  /**
   * Builds a plain insert writer with merge and continueOnError both off, so any batch failure is
   * rethrown.
   */
  public DBWriter(DBWriteRequest dbWriteRequest) {
    this(dbWriteRequest.getTargetDataSource(), dbWriteRequest.getTargetTable(), dbWriteRequest.getRecords(), false,
        false);
  }
  
  public String getSourceDBType() {
    return sourceDBType;
  }

  public void setSourceDBType(String sourceDBType) {
    this.sourceDBType = sourceDBType;
  }

  @Override
  public Long call() throws SQLException, ParseException {
    return isMerge ? mergeData() : insertData();
  }

  public long insertData() throws SQLException, ParseException {
    long insertCount = insertDataByBatch(records);
    // if the batch failed on EnterpriseDB, insert the records before the error by batch again
    // and the remaining records one by one.
    if (insertCount != records.size() && isTargetEDB()) {
      long totalCount = 0;
      // insertCount is used here as the position where the batch stopped. For a driver that stops
      // at the first failure, 10 records failing at the fourth give counts [1,1,1] and so 3:
      // records 0–2 are batched again and 3–9 are inserted one by one.
      List<Object[]> theRecordsBeforeError = records.subList(0, (int) insertCount);
      totalCount += insertDataByBatch(theRecordsBeforeError);
      List<Object[]> theRecordsAfterError = records.subList((int) insertCount, records.size());
      totalCount += insertDataOneByOne(theRecordsAfterError);
      return totalCount;
    }
    return insertCount;
  }

  /**
   * Binds every record into one batch on a connection with auto-commit off and commits once,
   * returning records.size() when the whole batch succeeds.
   */
  private long insertDataByBatch(List<Object[]> records) throws SQLException, ParseException {
    Connection connection = null;
    PreparedStatement ps = null;
    long insertCount = 0;

    try {
      connection = dataSource.getConnection();
      initTimezoneHandler(connection);
      connection.setAutoCommit(false);

      ps = connection.prepareStatement(table.getInsertSql());
      UpdatePsParameters(ps, records);
      ps.executeBatch();
      connection.commit();
      insertCount = records.size();
    } catch (BatchUpdateException e) {
      // With continueOnError the rows the driver executed are counted and committed; otherwise
      // handleUpdateException rethrows and the commit below is never reached.
      insertCount = handleUpdateException(e);
      connection.commit();
    } finally {
      ResourceUtils.closeResource(ps, null);
      ResourceUtils.closeResource(connection);
    }
    return insertCount;
  }
  
  /**
   * Auto-commit is on here, so each row that succeeds is kept even when a later row fails.
   */
  private long insertDataOneByOne(List<Object[]> records) throws SQLException, ParseException {
    Connection connection = null;
    PreparedStatement ps = null;
    long insertCount = 0;

    try {
      connection = dataSource.getConnection();
      initTimezoneHandler(connection);
      connection.setAutoCommit(true);
      ps = connection.prepareStatement(table.getInsertSql());
      insertCount = insertByRecord(records, ps);
    } finally {
      ResourceUtils.closeResource(ps, null);
      ResourceUtils.closeResource(connection);
    }
    return insertCount;
  }

  private long insertByRecord(List<Object[]> records, PreparedStatement ps) throws SQLException, ParseException {
    long insertCount = 0;
    int parameterCount = ps.getParameterMetaData().getParameterCount();
    int[] timeStampColumnIndex = table.getTimeStampColumnIndexes();
    for (Object[] record : records) {
      ExceptionUtility.interruptThrownIfInterrupted();
      try {
        for (int columnIndex = 1; columnIndex <= record.length && columnIndex <= parameterCount; columnIndex++) {
          Object obj = record[columnIndex - 1];
          // Timestamp positions are 1-based parameter numbers: with "2,5" configured, record[1]
          // and record[4] go through setTimestamp. With none configured the array is null,
          // ArrayUtils.contains returns false, and every value is bound with setObject.
          if (ArrayUtils.contains(timeStampColumnIndex, columnIndex)) {
            setTimestamp(ps, columnIndex, (java.sql.Timestamp) obj);
          } else {
            ps.setObject(columnIndex, obj);
          }
        }
        ps.execute();
        insertCount++;
      } catch (SQLException e) {
        logger.error("SQLException while insert data : ", e);
      }
    }
    return insertCount;
  }

  /**
   * If reading the product name fails, the error is logged and false is returned, so the
   * row-by-row fallback is skipped.
   */
  private boolean isTargetEDB() {
    boolean isEDB = false;
    Connection connection = null;
    try {
      connection = dataSource.getConnection();
      String targetDBType = connection.getMetaData().getDatabaseProductName();
      isEDB = EDB_DATABASE.equalsIgnoreCase(targetDBType);
    } catch (SQLException e) {
      logger.error("cannot get the target database type", e);
    } finally {
      ResourceUtils.closeResource(connection);
    }
    return isEDB;
  }
  
  /**
   * Rethrows unless continueOnError is set; otherwise it logs and returns the rows the driver
   * reports as changed.
   */
  private long handleUpdateException(BatchUpdateException e) throws BatchUpdateException {
    if (!continueOnError) {
      throw e;
    }
    logger.warn("Batch update error", e);
    return sumSuccessfullUpdateCount(e.getUpdateCounts());
  }

  private long sumSuccessfullUpdateCount(int[] updateResult) {
    int totalCount = 0;
    for (int count : updateResult) {
      // Only positive counts are added. Zero and negative markers such as
      // Statement.SUCCESS_NO_INFO (-2) or EXECUTE_FAILED (-3) add nothing, so [1, -3, 2] sums to
      // 3.
      totalCount += count > 0 ? count : 0;
    }
    return totalCount;
  }

  /**
   * Reads the target product name from this connection and pairs it with sourceDBType to pick the
   * handler, then applies the table's zone.
   */
  public void initTimezoneHandler(Connection connection) throws SQLException {
    targetDBType = connection.getMetaData().getDatabaseProductName();
    timezoneHandler = TimeZoneHandlerFactory.get(sourceDBType, targetDBType);
    timezoneHandler.setTimeZone(table.getTimezone());
  }

  /**
   * Auto-commit mirrors continueOnError. When it is on, each statement stands alone. When it is
   * off, mergeData commits once at the end and issues no commit if a batch fails.
   */
  private void setAutoCommit(Connection connection) throws SQLException {
    connection.setAutoCommit(continueOnError);
  }

  private void commitTransaction(Connection connection) throws SQLException {
    if (!connection.getAutoCommit()) {
      connection.commit();
    }
  }

  /**
   * Updates every record first, then inserts through noViolationInsertSql only the records whose
   * update changed no row. The result adds the successful updates and inserts.
   */
  public long mergeData() throws SQLException, ParseException {
    Connection connection = null;
    PreparedStatement psUpdate = null;
    PreparedStatement psInsert = null;
    int[] updateResults;
    int[] insertResults;
    List<Object[]> recordsToBeInsert;
    long totalProcessCount = 0;

    try {
      connection = dataSource.getConnection();
      initTimezoneHandler(connection);
      setAutoCommit(connection);
      // Checked before any statement is prepared, so a table without both statements fails with
      // IllegalArgumentException.
      validateTableSqls();

      // update the records that already exist:
      psUpdate = connection.prepareStatement(table.getUpdateSql());
      UpdatePsParameters(psUpdate, records);
      try {
        updateResults = psUpdate.executeBatch();
        totalProcessCount = sumSuccessfullUpdateCount(updateResults);
      } catch (BatchUpdateException e) {
        // With continueOnError false this rethrows, the outer catch rethrows it again, and no
        // insert is attempted.
        totalProcessCount = handleUpdateException(e);
        // Records the driver did not reach count as not updated.
        updateResults = Arrays.copyOf(e.getUpdateCounts(), records.size());
      }

      // insert the records that were not updated:
      psInsert = connection.prepareStatement(table.getNoViolationInsertSql());
      // updateResults[i] lines up with records.get(i).
      recordsToBeInsert = getRecordsToBeInsert(updateResults);
      UpdatePsParameters(psInsert, recordsToBeInsert);
      insertResults = psInsert.executeBatch();
      totalProcessCount += sumSuccessfullUpdateCount(insertResults);

      commitTransaction(connection);
    } catch (BatchUpdateException e) {
      // Reached for an insert-batch failure when continueOnError is true, and adds the partial
      // insert count to the update total. The skipped commitTransaction would not commit anyway,
      // since auto-commit is then on.
      totalProcessCount += handleUpdateException(e);
    } finally {
      ResourceUtils.closeResource(psUpdate, null);
      ResourceUtils.closeResource(psInsert, null);
      ResourceUtils.closeResource(connection);
    }
    return totalProcessCount;
  }

  private void validateTableSqls() {
    if (StringUtils.isEmpty(table.getUpdateSql()) || StringUtils.isEmpty(table.getNoViolationInsertSql())) {
      throw new IllegalArgumentException(
          "Table " + table.getTableName() + " doesn't have update or noViolationInsert sql configured");
    }
  }

  /**
   * Example: updateResults [1, 0, -3] sends records 1 and 2 to the insert list.
   */
  private List<Object[]> getRecordsToBeInsert(int[] updateResults) {
    List<Object[]> insertRecords = new ArrayList<Object[]>();
    for (int i = 0; i < updateResults.length; i++) {
      if (!recordUpdateSuccess(updateResults[i])) {
        insertRecords.add(records.get(i));
      }
    }
    return insertRecords;
  }

  public boolean recordUpdateSuccess(int result) {
    return (result > 0);
  }
  
  private void UpdatePsParameters(PreparedStatement ps, List<Object[]> records) throws SQLException, ParseException {
    int parameterCount = ps.getParameterMetaData().getParameterCount();
    int[] timeStampColumnIndex = table.getTimeStampColumnIndexes();
    for (Object[] record : records) {
      ExceptionUtility.interruptThrownIfInterrupted();
      // Binding stops at whichever is shorter, the record or the statement's parameter list, so
      // extra record values are ignored.
      for (int columnIndex = 1; columnIndex <= record.length && columnIndex <= parameterCount; columnIndex++) {
        Object obj = record[columnIndex - 1];
        if (ArrayUtils.contains(timeStampColumnIndex, columnIndex)) {
          setTimestamp(ps, columnIndex, (java.sql.Timestamp) obj);
        } else {
          ps.setObject(columnIndex, obj);
        }
      }
      ps.addBatch();
    }
  }

  private void setTimestamp(PreparedStatement ps, int columnIndex, java.sql.Timestamp time) throws SQLException, ParseException {
      // A null value is bound as a null timestamp directly, without going through the handler.
      if(time == null){
        ps.setTimestamp(columnIndex, null);
        return;
      }
      
      this.timezoneHandler.setTimestamp(ps, columnIndex, time);
  }
}
