/*
 * Maps CAT_FIELD_DATA_TYPES, a list of data type names keyed by the name itself, with no other
 * columns.
 */
package com.ericsson.cms.categorymgmt.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The persistent class for the CAT_FIELD_DATA_TYPES database table.
 * 
 */
@Entity
@Table(name = "CAT_FIELD_DATA_TYPES")
public class CatFieldDataType implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * The name is the primary key, at most 20 characters, the same length as CatFieldSchema's
   * DATA_TYPE column.
   */
  @Id
  @Column(name = "DATA_TYPE", unique = true, nullable = false, length = 20)
  private String dataType;

  public CatFieldDataType() {
  }

  public String getDataType() {
    return this.dataType;
  }

  public void setDataType(String dataType) {
    this.dataType = dataType;
  }

}
