/*
 * Holds the description of one searchable column: its section type, field name, field type, a data
 * type name and flags for multiple values and quick-info use. Plain getters and setters expose
 * each value; the only logic is in setDataType, which the constructor also calls, so the stored
 * data type is always one of six lowercase names.
 */
package com.ericsson.cms.criteria;

public class SearchColumn {

  String sectionType;
  String fieldName;
  private String dataType;
  private boolean multiValue;
  private FieldType fieldType;
  /**
   * Not set by the constructor, so it stays false until setQuickInfoField is called.
   */
  boolean isQuickInfoField;

  public SearchColumn(String sectionType, String fieldName, FieldType fieldType, String dataType, boolean multiValue) {
    this.sectionType = sectionType;
    this.fieldName = fieldName;
    this.fieldType = fieldType;
    this.multiValue = multiValue;
    setDataType(dataType);
  }

  public String getSectionType() {
    return sectionType;
  }

  public void setSectionType(String sectionType) {
    this.sectionType = sectionType;
  }

  public String getFieldName() {
    return fieldName;
  }

  public void setFieldName(String fieldName) {
    this.fieldName = fieldName;
  }

  /**
   * Matches ignoring case, so "Integer" stores "integer"; unknown names such as "decimal" fall
   * back to "string", and a null argument throws NullPointerException.
   */
  public void setDataType(String dataType) {
    if (dataType.equalsIgnoreCase("string")) {
      this.dataType = "string";
    } else if (dataType.equalsIgnoreCase("time")) {
      this.dataType = "time";
    } else if (dataType.equalsIgnoreCase("boolean")) {
      this.dataType = "boolean";
    } else if (dataType.equalsIgnoreCase("integer")) {
      this.dataType = "integer";
    } else if (dataType.equalsIgnoreCase("float")) {
      this.dataType = "float";
    } else if (dataType.equalsIgnoreCase("date")) {
      this.dataType = "date";
    } else {
      this.dataType = "string";
    }
  }

  public String getDataType() {
    return dataType;
  }

  public void setMultiValue(boolean multiValue) {
    this.multiValue = multiValue;
  }

  public boolean isMultiValue() {
    return multiValue;
  }

  public boolean isQuickInfoField() {
    return isQuickInfoField;
  }

  public void setQuickInfoField(boolean isQuickInfoField) {
    this.isQuickInfoField = isQuickInfoField;
  }

  public FieldType getFieldType() {
    return fieldType;
  }

  public void setFieldType(FieldType fieldType) {
    this.fieldType = fieldType;
  }
}
