/*
 * Maps CAT_FIELD_DISPLAY_TYPES, a list of display type names whose only column is the name, used
 * as the primary key.
 */
package com.ericsson.cms.categorymgmt.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The persistent class for the CAT_FIELD_DISPLAY_TYPES database table.
 * 
 */
@Entity
@Table(name = "CAT_FIELD_DISPLAY_TYPES")
public class CatFieldDisplayType implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * The key holds at most 10 characters, while CatFieldSchema's DISPLAY_TYPE column allows 20.
   */
  @Id
  @Column(name = "DISPLAY_TYPE", unique = true, nullable = false, length = 10)
  private String displayType;

  public CatFieldDisplayType() {
  }

  public String getDisplayType() {
    return this.displayType;
  }

  public void setDisplayType(String displayType) {
    this.displayType = displayType;
  }
}
