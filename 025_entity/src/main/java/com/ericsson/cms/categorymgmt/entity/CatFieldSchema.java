/*
 * Maps a CAT_FIELD_SCHEMA row describing one field that categories can carry: its data type,
 * display type, length and occurrence limits, flags and validation pattern. Fields form a tree
 * through PARENT_FIELD_ID. Loading a schema eagerly pulls in its children, ordered by
 * displayOrder, and its defaults, ordered by id, so loading one node loads its whole subtree with
 * all their defaults. None of these associations cascade, so children and defaults must be saved
 * on their own. equals and hashCode are not overridden, so the children set tells its members
 * apart by identity.
 */
package com.ericsson.cms.categorymgmt.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * The persistent class for the CAT_FIELD_SCHEMA database table.
 * 
 */
@Entity
@Table(name = "CAT_FIELD_SCHEMA")
public class CatFieldSchema implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Data type names meant for dataType. The class never checks dataType against them, so any
   * string up to 20 characters is accepted.
   */
  public static final String DATATYPE_SET = "Set";
  public static final String DATATYPE_STRING = "String";
  public static final String DATATYPE_STRING_CHOICE = "String Choice";
  public static final String DATATYPE_INTEGER = "Integer";
  public static final String DATATYPE_INTEGER_CHOICE = "Number Choice";
  public static final String DATATYPE_DECIMAL = "Decimal";
  public static final String DATATYPE_DATETIMEZONE = "DateTimeZone";
  public static final String DATATYPE_IMAGE = "Image";

  /**
   * The id is a primitive long, so it reads 0 until CAT_FIELD_SCHEMA_SEQ assigns a value.
   */
  @Id
  @SequenceGenerator(name = "CAT_FIELD_SCHEMA_ID_GENERATOR", sequenceName = "CAT_FIELD_SCHEMA_SEQ")
  @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "CAT_FIELD_SCHEMA_ID_GENERATOR")
  @Column(unique = true, nullable = false, precision = 22)
  private long id;

  /**
   * Up to 20 characters and required, matching the key length of CAT_FIELD_DATA_TYPES.
   */
  @Column(name = "DATA_TYPE", nullable = false, length = 20)
  private String dataType;

  @Column(name = "DISPLAY_TYPE", length = 20)
  private String displayType;

  /**
   * Required text of up to 256 characters, kept apart from dataType and displayType.
   */
  @Column(name = "FIELD_TYPE", nullable = false, length = 256)
  private String fieldType;

  /**
   * The four one-character flags isEnabled, isUnique, requiredCreate and requiredExport are plain
   * Strings that this class never interprets. Of the four, only isUnique is a required column.
   */
  @Column(name = "IS_ENABLED", length = 1)
  private String isEnabled;

  @Column(name = "IS_UNIQUE", nullable = false, length = 1)
  private String isUnique;

  /**
   * The length limits MAX_LEN and MIN_LEN may be null, while the occurrence limits MAX_OCC and
   * MIN_OCC are required columns.
   */
  @Column(name = "MAX_LEN", precision = 22)
  private Long maxLen;

  @Column(name = "MAX_OCC", nullable = false, precision = 22)
  private Long maxOcc;

  @Column(name = "MIN_LEN", precision = 22)
  private Long minLen;

  @Column(name = "MIN_OCC", nullable = false, precision = 22)
  private Long minOcc;

  /**
   * Required display name of up to 256 characters; it plays no part in identity, since equals is
   * not overridden.
   */
  @Column(nullable = false, length = 256)
  private String name;

  @Column(name = "REQUIRED_CREATE", length = 1)
  private String requiredCreate;

  @Column(name = "REQUIRED_EXPORT", length = 1)
  private String requiredExport;

  /**
   * Pattern text of up to 1024 characters, stored only; this class never compiles or applies it.
   */
  @Column(name = "VALIDATION_REGEX", length = 1024)
  private String validationRegex;

  // bi-directional one-to-many association to CatFieldDefault
  @OneToMany(mappedBy = "catFieldSchema", fetch = FetchType.EAGER)
  @OrderBy("id")
  private List<CatFieldDefault> catFieldDefaults;

  // bi-directional many-to-one association to CatFieldSchema
  @ManyToOne
  @JoinColumn(name = "PARENT_FIELD_ID", nullable = false)
  private CatFieldSchema parent;

  // bi-directional one-to-many association to CatFieldSchema
  @OneToMany(mappedBy = "parent", fetch = FetchType.EAGER)
  @OrderBy("displayOrder")
  private Set<CatFieldSchema> children;

  @Column(name = "DISPLAY_ORDER", precision = 22)
  private Long displayOrder;

  public Long getDisplayOrder() {
    return this.displayOrder;
  }

  public void setDisplayOrder(Long displayOrder) {
    this.displayOrder = displayOrder;
  }

  public CatFieldSchema() {
  }

  public long getId() {
    return this.id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getDataType() {
    return this.dataType;
  }

  public void setDataType(String dataType) {
    this.dataType = dataType;
  }

  public String getDisplayType() {
    return this.displayType;
  }

  public void setDisplayType(String displayType) {
    this.displayType = displayType;
  }

  public String getFieldType() {
    return this.fieldType;
  }

  public void setFieldType(String fieldType) {
    this.fieldType = fieldType;
  }

  public String getIsEnabled() {
    return this.isEnabled;
  }

  public void setIsEnabled(String isEnabled) {
    this.isEnabled = isEnabled;
  }

  public String getIsUnique() {
    return this.isUnique;
  }

  public void setIsUnique(String isUnique) {
    this.isUnique = isUnique;
  }

  public Long getMaxLen() {
    return this.maxLen;
  }

  public void setMaxLen(Long maxLen) {
    this.maxLen = maxLen;
  }

  public Long getMaxOcc() {
    return this.maxOcc;
  }

  public void setMaxOcc(Long maxOcc) {
    this.maxOcc = maxOcc;
  }

  public Long getMinLen() {
    return this.minLen;
  }

  public void setMinLen(Long minLen) {
    this.minLen = minLen;
  }

  public Long getMinOcc() {
    return this.minOcc;
  }

  public void setMinOcc(Long minOcc) {
    this.minOcc = minOcc;
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getRequiredCreate() {
    return this.requiredCreate;
  }

  public void setRequiredCreate(String requiredCreate) {
    this.requiredCreate = requiredCreate;
  }

  public String getRequiredExport() {
    return this.requiredExport;
  }

  public void setRequiredExport(String requiredExport) {
    this.requiredExport = requiredExport;
  }

  public String getValidationRegex() {
    return this.validationRegex;
  }

  public void setValidationRegex(String validationRegex) {
    this.validationRegex = validationRegex;
  }

  /**
   * Returns the eagerly loaded list itself, ordered by default id, not a copy.
   */
  public List<CatFieldDefault> getCatFieldDefaults() {
    return this.catFieldDefaults;
  }

  public void setCatFieldDefaults(List<CatFieldDefault> catFieldDefaults) {
    this.catFieldDefaults = catFieldDefaults;
  }

  public CatFieldSchema getParent() {
    return this.parent;
  }

  public void setParent(CatFieldSchema parent) {
    this.parent = parent;
  }

  /**
   * The set comes back as loaded, ordered by displayOrder, and each child's own children are
   * already loaded eagerly.
   */
  public Set<CatFieldSchema> getChildren() {
    return this.children;
  }

  public void setChildren(Set<CatFieldSchema> children) {
    this.children = children;
  }

  @Override
  public String toString() {
    // Prints id:name:dataType:displayType, leaving out limits, flags, defaults and children.
    return getId() + ":" + getName() + ":" + getDataType() + ":" + getDisplayType();
  }
}
