/*
 * Holds the configuration of one replicated table: its SQL statements, key columns, timestamp
 * parameter positions, zone and write tuning. The select statement can be a template. setSelectSql
 * keeps a stripped raw copy, and getSelectSql renders it with the model map through StringLoader
 * whenever a non-empty model is set; otherwise it returns the stored select. A staging table can
 * hang off this one and receives the same model. Copies are made by serialization, which copies
 * the staging table but not the transient model.
 */
package com.ericsson.cms.epgmgmt.utility.db.replicator;

import com.ericsson.cms.epgmgmt.utility.misc.StringLoader;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.SerializationUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Metadata of a table that is used by DBReplicator to load the record set from source table and write it to the
 * destination table.
 */
public class Table implements Serializable {
  private static final long serialVersionUID = 1L;
  private String tableName;
  private String selectSql;
  private String rawSelectSql;
  private String insertSql;
  private String updateSql;
  private String noViolationInsertSql;
  private Table stgTable;
  private List<String> keys;
  private String timeStampColumnIndex;
  private String timeStampColumnFormat;
  private String timezone;
  /**
   * The defaults apply until a setter runs. The isDefault checks compare values only, so an
   * explicit 800 also reads as the default.
   */
  private static final int DEFAULT_WRITE_THREAD_COUNT = 1;
  private static final int DEFAULT_RECORDS_PER_THREAD = 800;
  private int writeThreadCount = DEFAULT_WRITE_THREAD_COUNT;
  private int recordsPerThread = DEFAULT_RECORDS_PER_THREAD;
  /**
   * Transient, so a serialized copy, including one made by clone, has a null model until setModel
   * is called again.
   */
  private transient Map<String, Object> model;
  private static Logger logger = LoggerFactory.getLogger(Table.class);

  /**
   * The raw statement is both the key and the template text handed to StringLoader, and selectSql
   * is replaced only when a raw statement and a non-empty model are both present.
   */
  private void normalizeSelectSql() {
    // fill the raw select sql with the values of the model
    if ((rawSelectSql != null) && (model != null) && (model.size() > 0)) {
      Map<String, String> stringDatas = new HashMap<String, String>();
      stringDatas.put(rawSelectSql, rawSelectSql);
      StringLoader stringLoader = new StringLoader(stringDatas);
      selectSql = stringLoader.getString(rawSelectSql, model);
    }
  }

  /**
   * Passes the model down the staging chain, so every nested staging table renders with the same
   * values.
   */
  public void setModel(Map<String, Object> model) {
    this.model = model;
    if (stgTable != null) {
      stgTable.setModel(model);
    }
  }

  public List<String> getKeys() {
    return keys;
  }

  public void setKeys(List<String> keys) {
    this.keys = keys;
  }

  public Table getStgTable() {
    return stgTable;
  }

  public void setStgTable(Table stgTable) {
    this.stgTable = stgTable;
  }

  public String getTableName() {
    return tableName;
  }

  public void setTableName(String tableName) {
    this.tableName = tableName;
  }

  /**
   * Calling this getter can overwrite selectSql, which takes part in equals and hashCode.
   */
  public String getSelectSql() {
    rawSelectSql = StringUtils.strip(rawSelectSql);
    normalizeSelectSql();
    return selectSql;
  }

  /**
   * selectSql keeps the value as given, while the raw copy used for rendering is stripped of
   * surrounding whitespace.
   */
  public void setSelectSql(String selectSql) {
    this.selectSql = selectSql;
    this.rawSelectSql = StringUtils.strip(selectSql);
  }

  /**
   * Surrounding whitespace is removed; a null statement stays null.
   */
  public String getInsertSql() {
    return StringUtils.strip(insertSql);
  }

  public void setInsertSql(String insertSql) {
    this.insertSql = insertSql;
  }

  /**
   * @return the writeThreadCount
   */
  public int getWriteThreadCount() {
    return writeThreadCount;
  }

  /**
   * @param writeThreadCount
   *          the writeThreadCount to set
   */
  public void setWriteThreadCount(int writeThreadCount) {
    this.writeThreadCount = writeThreadCount;
  }

  /**
   * @return the recordsPerThread
   */
  public int getRecordsPerThread() {
    return recordsPerThread;
  }

  /**
   * @param recordsPerThread
   *          the recordsPerThread to set
   */
  public void setRecordsPerThread(int recordsPerThread) {
    this.recordsPerThread = recordsPerThread;
  }

  public static int getDefaultWriteThreadCount() {
    return DEFAULT_WRITE_THREAD_COUNT;
  }

  public static int getDefaultRecordsPerThread() {
    return DEFAULT_RECORDS_PER_THREAD;
  }

  public boolean isDefaultWriteThreadCount() {
    return writeThreadCount == DEFAULT_WRITE_THREAD_COUNT;
  }

  public boolean isDefaultRecordsPerThread() {
    return recordsPerThread == DEFAULT_RECORDS_PER_THREAD;
  }

  /**
   * Parses a comma-separated list of 1-based parameter positions, so "3, 7" gives [3, 7]. A null
   * or empty setting returns null, which DBWriter treats as having no timestamp columns.
   */
  public int[] getTimeStampColumnIndexes() {
    if (StringUtils.isEmpty(timeStampColumnIndex)) {
      return null;
    }
    String[] timeStampColumnIndexes = timeStampColumnIndex.split(",");
    int[] results = new int[timeStampColumnIndexes.length];

    for (int i = 0; i < timeStampColumnIndexes.length; i++) {
      try {
        results[i] = Integer.parseInt(timeStampColumnIndexes[i].trim());
      } catch (NumberFormatException nfe) {
        // An entry such as "x5" fails to parse and stays 0. Binding starts at 1, so that entry
        // never matches a parameter.
        logger.error("Number format error occurs.", nfe);
      }
    }
    return results;
  }

  public void setTimeStampColumnIndex(String timeStampColumnIndex) {
    this.timeStampColumnIndex = timeStampColumnIndex;
  }

  public String getTimeStampColumnFormat() {
    return timeStampColumnFormat;
  }

  public void setTimeStampColumnFormat(String timeStampColumnFormat) {
    this.timeStampColumnFormat = timeStampColumnFormat;
  }

  public String getTimezone() {
    return timezone;
  }

  public void setTimezone(String timezone) {
    this.timezone = timezone;
  }

  public String getNoViolationInsertSql() {
    return noViolationInsertSql;
  }

  public void setNoViolationInsertSql(String noViolationInsertSql) {
    this.noViolationInsertSql = noViolationInsertSql;
  }

  public String getUpdateSql() {
    return updateSql;
  }

  public void setUpdateSql(String updateSql) {
    this.updateSql = updateSql;
  }

  @Override
  public Table clone() {
    // A serialization copy, so keys and the staging table are new copies rather than shared
    // objects.
    Object obj = SerializationUtils.clone(this);
    return (Table) obj;
  }

  /**
   * Each element is cloned in place, so the array must not contain null.
   */
  public static Table[] clone(Table[] tables) {
    Table[] cloneTables = new Table[tables.length];
    int i = 0;
    for (Table table : tables) {
      cloneTables[i++] = table.clone();
    }
    return cloneTables;
  }

  @Override
  public int hashCode() {
    // updateSql and noViolationInsertSql take no part here or in equals, so tables that differ
    // only in those are equal.
    return new HashCodeBuilder().append(insertSql).append(keys).append(model).append(rawSelectSql)
        .append(recordsPerThread).append(selectSql).append(stgTable).append(tableName).append(timeStampColumnFormat)
        .append(timeStampColumnIndex).append(timezone).append(writeThreadCount).toHashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Requires an exact class match, so a subclass instance never equals a Table.
    if (getClass() != obj.getClass()) {
      return false;
    }
    Table other = (Table) obj;
    return new EqualsBuilder().append(insertSql, other.insertSql).append(keys, other.keys).append(model, other.model)
        .append(rawSelectSql, other.rawSelectSql).append(recordsPerThread, other.recordsPerThread)
        .append(selectSql, other.selectSql).append(stgTable, other.stgTable).append(tableName, other.tableName)
        .append(timeStampColumnFormat, other.timeStampColumnFormat)
        .append(timeStampColumnIndex, other.timeStampColumnIndex).append(timezone, other.timezone)
        .append(writeThreadCount, other.writeThreadCount).isEquals();
  }

}
