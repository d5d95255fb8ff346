package com.ericsson.cms.epgmgmt.utility.db.replicator;

import com.ericsson.cms.epgmgmt.utility.exception.TableMergeException;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Collection;

import javax.sql.DataSource;

public class TableDataMerger {
  /**
   * The whole collection is merged in one call with continueOnError off, so any batch error
   * surfaces as TableMergeException. The merged count is discarded.
   */
  public void merge(Collection<Object[]> orgSet, DataSource targetDataSource, Table table) throws TableMergeException {
    try {
      // merge updates the existing records first and inserts only the records that were not updated
      DBWriter dbWriter = new DBWriter(targetDataSource, table, new RecordListReader(orgSet).readNext(-1), true, false);
      dbWriter.mergeData();
    } catch (SQLException e) {
      throw new TableMergeException(e);
    } catch (ParseException e) {
      throw new TableMergeException(e);
    }

  }

}
