/*
 * Maps one value of one field on a category: a CAT_CATEGORY_METADATA row tied to its CatCategory,
 * with a field id, an occurrence number and typed value columns for string, number, date and
 * image. equals, hashCode and compareTo identify a row by its category, field id and occurrence
 * number. The value columns never take part, so a hashed set holds one value per field occurrence
 * per category. An unset occurrence number reads as 1 everywhere except toString.
 */
package com.ericsson.cms.categorymgmt.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * The persistent class for the CAT_CATEGORY_METADATA database table.
 * 
 */
@Entity
@Table(name = "CAT_CATEGORY_METADATA")
public class CatCategoryMetadata implements Serializable, Comparable<CatCategoryMetadata> {

  private static final long serialVersionUID = 1L;

  /**
   * The id is a primitive long, so it reads 0 until the sequence assigns a value.
   */
  @Id
  @SequenceGenerator(name = "CAT_CATEGORY_METADATA_ID_GENERATOR", sequenceName = "CAT_CATEGORY_METADATA_SEQ")
  @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "CAT_CATEGORY_METADATA_ID_GENERATOR")
  @Column(unique = true, nullable = false, precision = 22)
  private long id;

  @Column(name = "DATE_VALUE")
  private Date dateValue;

  @Column(name = "FIELD_ID", nullable = false)
  private Long fieldId;

  @Column(name = "IMAGE_VALUE")
  private byte[] imageValue;

  @Column(name = "NUMBER_VALUE", precision = 22)
  private BigDecimal numberValue;

  /**
   * Stored as null when unset; getOccNum reports null as 1.
   */
  @Column(name = "OCC_NUM", precision = 22)
  private Long occNum;

  @Column(name = "STRING_VALUE", length = 1024)
  private String stringValue;

  // bi-directional many-to-one association to CatCategory
  @ManyToOne
  @JoinColumn(name = "CATEGORY_ID", nullable = false)
  private CatCategory catCategory;

  public CatCategoryMetadata() {
  }

  public long getId() {
    return this.id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public Date getDateValue() {
    return this.dateValue;
  }

  public void setDateValue(Date dateValue) {
    this.dateValue = dateValue;
  }

  public byte[] getImageValue() {
    return this.imageValue;
  }

  public void setImageValue(byte[] imageValue) {
    // Stores a copy, so later changes to the caller's array do not reach the entity. The getter
    // hands out the stored array itself.
    this.imageValue = imageValue == null ? null : Arrays.copyOf(imageValue, imageValue.length);
  }

  public BigDecimal getNumberValue() {
    return this.numberValue;
  }

  public void setNumberValue(BigDecimal numberValue) {
    this.numberValue = numberValue;
  }

  public Long getOccNum() {
    // Defaults a null occurrence number to 1. A stored null and an explicit 1 therefore behave the
    // same in equals, hashCode and compareTo.
    return this.occNum == null ? 1L : this.occNum;
  }

  public void setOccNum(Long occNum) {
    this.occNum = occNum;
  }

  public String getStringValue() {
    return this.stringValue;
  }

  public void setStringValue(String stringValue) {
    this.stringValue = stringValue;
  }

  public CatCategory getCatCategory() {
    return this.catCategory;
  }

  public void setCatCategory(CatCategory catCategory) {
    this.catCategory = catCategory;
  }

  public void setFieldId(Long fieldId) {
    this.fieldId = fieldId;
  }

  public Long getFieldId() {
    return this.fieldId;
  }

  @Override
  public String toString() {
    // Reads the raw occNum field, so an unset occurrence prints null rather than 1.
    return (this.catCategory == null ? null : this.catCategory.getId()) + ":" + this.id + ":" + this.fieldId + ":" + this.occNum + ":" + this.stringValue + ":" + this.numberValue + ":"
        + this.dateValue;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    CatCategoryMetadata other = (CatCategoryMetadata) obj;

    // Categories are compared with CatCategory.equals, which means the same parent object and the
    // same name.
    if (this.getCatCategory() == null && other.getCatCategory() != null) {
      return false;
    }

    if (this.getCatCategory() != null && other.getCatCategory() == null) {
      return false;
    }

    if (this.getCatCategory() != null && !this.getCatCategory().equals(other.getCatCategory())) {
      return false;
    }

    if (this.getFieldId() == null && other.getFieldId() != null) {
      return false;
    }

    if (this.getFieldId() != null && other.getFieldId() == null) {
      return false;
    }

    if (this.getFieldId() != null && !this.getFieldId().equals(other.getFieldId())) {
      return false;
    }

    // getOccNum never returns null, so these two null checks never fire; the value comparison
    // below decides.
    if (this.getOccNum() == null && other.getOccNum() != null) {
      return false;
    }

    if (this.getOccNum() != null && other.getOccNum() == null) {
      return false;
    }

    if (this.getOccNum() != null && !this.getOccNum().equals(other.getOccNum())) {
      return false;
    }

    return true;

  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Mixes the category hash, the field id and the occurrence number. The occurrence number is
    // read through getOccNum, so null counts as 1, just as in equals.
    result = prime * result + (this.catCategory == null ? 0 : this.catCategory.hashCode());
    result = prime * result + (this.fieldId == null ? 0 : this.fieldId.hashCode());
    result = prime * result + this.getOccNum().hashCode();
    return result;
  }

  @Override
  public int compareTo(final CatCategoryMetadata other) {
    // Orders by category, then field id, then occurrence number, skipping a step when this side's
    // value is null. Example: same category and field with occurrences 1 and 2 returns
    // 1L.compareTo(2L), a negative number.
    if (this.equals(other)) {
      return 0;
    }
    if (this.getCatCategory() != null && this.getCatCategory().compareTo(other.getCatCategory()) != 0) {
      return this.getCatCategory().compareTo(other.getCatCategory());
    }
    if (this.getFieldId() != null && this.getFieldId().compareTo(other.getFieldId()) != 0) {
      return this.getFieldId().compareTo(other.getFieldId());
    }
    if (this.getOccNum() != null && this.getOccNum().compareTo(other.getOccNum()) != 0) {
      return this.getOccNum().compareTo(other.getOccNum());
    }

    return 0;
  }

  public boolean hasValue() {
    boolean hasValue = false;
    // True when any of the four value columns is set. fieldId and occNum alone do not count, while
    // an empty string or a zero number still counts as a value.
    hasValue = this.stringValue != null || this.numberValue != null || this.dateValue != null || this.imageValue != null;
    return hasValue;
  }

}
