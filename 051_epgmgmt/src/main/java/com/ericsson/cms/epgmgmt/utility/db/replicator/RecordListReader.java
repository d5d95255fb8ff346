/*
 * Serves an in-memory collection as successive chunks through one iterator kept across readNext
 * calls. Each call continues where the last one stopped, and an empty list marks the end.
 */
package com.ericsson.cms.epgmgmt.utility.db.replicator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class RecordListReader implements IReader {
  private final Iterator<Object[]> iter;
  private String dbType;

  public RecordListReader(Collection<Object[]> collection) {
    iter = collection.iterator();
  }

  public RecordListReader(Collection<Object[]> collection, String dbType) {
    this(collection);
    this.dbType = dbType;
  }

  @Override
  public List<Object[]> readNext(int count) {
    List<Object[]> result = new ArrayList<Object[]>();
    while (iter.hasNext()) {
      result.add(iter.next());
      // A count of zero or less reads all remaining records; with 5 records, readNext(2) returns
      // 2, then 2, then 1, then an empty list.
      if (count > 0 && result.size() == count) {
        break;
      }
    }
    return result;
  }

  @Override
  public void close() {
    //Do Nothing
  }
  
  public void setDbType(String dbType) {
    this.dbType = dbType;
  }
  
  @Override
  public String getDBType() {
    return dbType;
  }
}
