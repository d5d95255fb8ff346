/*
 * Maps a CAT_FIELD_DEFAULTS row holding one default value for a field schema, linked to its
 * CatFieldSchema through FIELD_ID. The value sits in one of the typed columns (string, number,
 * date, image), next to a key string and a one-character default flag. CatFieldSchema loads these
 * rows eagerly, ordered by id. No equals or hashCode is defined, so instances compare by identity.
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
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * The persistent class for the CAT_FIELD_DEFAULTS database table.
 * 
 */
@Entity
@Table(name = "CAT_FIELD_DEFAULTS")
public class CatFieldDefault implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * The id is a primitive long, so it reads 0 until the CAT_FIELD_DEFAULTS_SEQ sequence assigns a
   * value.
   */
  @Id
  @SequenceGenerator(name = "CAT_FIELD_DEFAULTS_ID_GENERATOR", sequenceName = "CAT_FIELD_DEFAULTS_SEQ")
  @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "CAT_FIELD_DEFAULTS_ID_GENERATOR")
  @Column(unique = true, nullable = false, precision = 22)
  private long id;

  @Column(name = "DATE_VALUE")
  private Date dateValue;

  @Lob
  @Column(name = "IMAGE_VALUE")
  private byte[] imageValue;

  /**
   * A one-character flag kept as a String; nothing in this class interprets its value.
   */
  @Column(name = "IS_DEFAULT", length = 1)
  private String isDefault;

  /**
   * Key text of up to 100 characters, stored next to whichever typed value column is filled.
   */
  @Column(name = "KEY_VALUE", length = 100)
  private String keyValue;

  @Column(name = "NUMBER_VALUE", precision = 22)
  private BigDecimal numberValue;

  @Column(name = "STRING_VALUE", length = 256)
  private String stringValue;

  // bi-directional many-to-one association to CatFieldSchema
  @ManyToOne
  @JoinColumn(name = "FIELD_ID", nullable = false)
  private CatFieldSchema catFieldSchema;

  public CatFieldDefault() {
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
    // Stores a copy of the caller's array; getImageValue returns the stored array without copying.
    this.imageValue = imageValue == null ? null : Arrays.copyOf(imageValue, imageValue.length);
  }

  public String getIsDefault() {
    return this.isDefault;
  }

  public void setIsDefault(String isDefault) {
    this.isDefault = isDefault;
  }

  public String getKeyValue() {
    return this.keyValue;
  }

  public void setKeyValue(String keyValue) {
    this.keyValue = keyValue;
  }

  public BigDecimal getNumberValue() {
    return this.numberValue;
  }

  public void setNumberValue(BigDecimal numberValue) {
    this.numberValue = numberValue;
  }

  public String getStringValue() {
    return this.stringValue;
  }

  public void setStringValue(String stringValue) {
    this.stringValue = stringValue;
  }

  public CatFieldSchema getCatFieldSchema() {
    return this.catFieldSchema;
  }

  public void setCatFieldSchema(CatFieldSchema catFieldSchema) {
    this.catFieldSchema = catFieldSchema;
  }

  @Override
  public String toString() {
    // Leaves out the image bytes and the owning schema, printing only the id, flag, key and the
    // string, number and date values.
    return "id=" + getId() + ":isDefault=" + getIsDefault() + ":keyValue=" + getKeyValue() + ":numberValue=" + getNumberValue() + ":stringValue="
        + getStringValue() + ":dateValue=" + getDateValue();
  }

}
