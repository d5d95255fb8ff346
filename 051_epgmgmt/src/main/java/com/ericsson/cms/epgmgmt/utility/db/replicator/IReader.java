package com.ericsson.cms.epgmgmt.utility.db.replicator;

import java.sql.SQLException;
import java.util.List;

/**
 * An empty list from readNext ends the replication loop in ReplicationWorker.
 */
public interface IReader {
  /**
   * Read next bulk records
   * 
   * @param count
   * @return Read records list
   */
  List<Object[]> readNext(int count) throws SQLException;

  /**
   * Close this reader.
   */
  void close();
  
  /**
   * Get the DB type name of the records this reader reads
   * 
   * @return the DB type name
   */
  String getDBType();
}
