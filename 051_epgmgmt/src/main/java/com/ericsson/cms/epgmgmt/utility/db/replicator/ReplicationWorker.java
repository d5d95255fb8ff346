/*
 * Copies one table at a time by reading chunks of records from a reader and submitting each chunk
 * as a DBWriter task to a fixed pool of writer threads. replicate keeps its task futures in a
 * shared queue and waits for all of them in its finally block, so the counts cover every chunk
 * submitted. recordsHandled and totalRecords accumulate across replicate calls until
 * resetTotalRecords. shutdown stops the pool and sets a flag that makes later chunk submissions
 * fail with CancellationException.
 */
package com.ericsson.cms.epgmgmt.utility.db.replicator;

import java.sql.SQLException;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class does the actual works of reading records from source DataBase and persisting them to target DataBase
 * through the ThreadPool
 */
public class ReplicationWorker {

  private static final String WRITER_THREAD_NAME_PREFIX = "EPG_Replicator_DBWRITER_";
  private Logger logger = LoggerFactory.getLogger(ReplicationWorker.class);

  private ThreadPoolExecutor threadPool = null;

  private final Queue<Future<Long>> activeThreads = new LinkedBlockingQueue<Future<Long>>();

  private boolean isGracefulShutdown = false;

  private long recordsHandled = 0;

  private long totalRecords = 0;

  public ReplicationWorker(int writerThreadCount) {
    threadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(writerThreadCount, new ThreadFactory() {

      @Override
      public Thread newThread(Runnable r) {
        Thread thread = Executors.defaultThreadFactory().newThread(r);
        // Names take the form EPG_Replicator_DBWRITER_pool-1-thread-1, built from the default
        // factory's name.
        thread.setName(WRITER_THREAD_NAME_PREFIX + thread.getName());
        return thread;
      }

    });
    // A task rejected after shutdown is cancelled, so get on its future throws
    // CancellationException instead of blocking on a task that will never run.
    threadPool.setRejectedExecutionHandler(new RejectedExecutionHandler() {

      @Override
      public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        if (r instanceof Future) {
          ((Future<?>) r).cancel(false);
        }
      }

    });
  }

  /**
   * Get reader actual implementation. Implementation can be customized through the reader of
   * {@link DBReplicationConfig}; otherwise a {@link DBReader} on the source table is used.
   * 
   * @param replicationConfig
   * @return the reader to use
   */
  public IReader getReader(DBReplicationConfig replicationConfig) {
    IReader reader = replicationConfig.getReader() == null ? new DBReader(replicationConfig.getSrcDataSource(),
        replicationConfig.getSrcTable()) : replicationConfig.getReader();
    return reader;
  }

  /**
   * Replicate the source table to target table using bulk insert via a given {@link DBReplicationConfig}.
   * 
   * @param replicationConfig
   * @throws ExecutionException
   * @throws SQLException
   */
  public void replicate(DBReplicationConfig replicationConfig) throws ExecutionException, SQLException {
    IReader dbReader = null;
    long totalTableRecords = 0;
    try {
      checkIsShutdown();
      dbReader = getReader(replicationConfig);
      // Each pass reads up to getRecordCountPerTask records; the loop ends when the reader returns
      // an empty list.
      List<Object[]> records = dbReader.readNext(replicationConfig.getRecordCountPerTask());
      while (!records.isEmpty()) {
        checkIsShutdown();
        DBWriter dbWriterTask = new DBWriter(replicationConfig.getDestDataSource(), replicationConfig.getDestTable(),
            records, replicationConfig.isMerge(), replicationConfig.isContinueOnError());
        // The reader's database type lets the writer choose its timestamp handler.
        dbWriterTask.setSourceDBType(dbReader.getDBType());
        totalTableRecords += records.size();
        activeThreads.add(threadPool.submit(dbWriterTask));
        records = dbReader.readNext(replicationConfig.getRecordCountPerTask());
      }
    } catch (InterruptedException e) {
      throw new CancellationException();
    } finally {
      closeReaderQuietly(dbReader);
      // Runs even on failure: the submitted records are counted and every queued future is awaited
      // before the exception leaves.
      totalRecords += totalTableRecords;
      long tableRecordsHandled = waitForFuture();
      recordsHandled += tableRecordsHandled;
      logger.debug("Replicate table [{}] finished : {} records processed, {} records succeed", replicationConfig
          .getDestTable().getTableName(), totalTableRecords, tableRecordsHandled);
    }
  }

  private void checkIsShutdown() throws InterruptedException {
    if (isGracefulShutdown) {
      throw new CancellationException();
    }
  }

  private static void closeReaderQuietly(IReader dbReader) {
    if (dbReader != null) {
      dbReader.close();
    }
  }

  /**
   * Drains the queue and sums each task's row count. On a task failure it keeps the first
   * ExecutionException and still waits for the rest. It then adds the partial sum to
   * recordsHandled itself, because the caller's addition is skipped when this throws.
   */
  private long waitForFuture() throws ExecutionException {
    long tableRecordsHandled = 0;
    ExecutionException failure = null;
    while (!activeThreads.isEmpty()) {
      try {
        tableRecordsHandled += activeThreads.poll().get();
      } catch (ExecutionException e) {
        if (failure == null) {
          failure = e;
        }
      } catch (InterruptedException e) {
        throw new CancellationException();
      }
    }
    if (failure != null) {
      recordsHandled += tableRecordsHandled;
      throw failure;
    }
    return tableRecordsHandled;
  }

  /**
   * Synchronized and guarded by isShutdown, so only the first call sets the flag and cancels tasks
   * still queued; shutdownNow also interrupts running writer threads.
   */
  public synchronized void shutdown() {
    if (!threadPool.isShutdown()) {
      isGracefulShutdown = true;
      for (Runnable queued : threadPool.shutdownNow()) {
        if (queued instanceof Future) {
          ((Future<?>) queued).cancel(false);
        }
      }
    }
  }

  public long getRecordsHandled() {
    return recordsHandled;
  }

  public long getTotalRecords() {
    return totalRecords;
  }

  public void resetTotalRecords() {
    recordsHandled = 0;
    totalRecords = 0;
  }

}
