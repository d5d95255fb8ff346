/*
 * Condition node that compares its left-hand field with another field instead of a literal,
 * reported as RhsType.FIELD. The right field is given by name, section type and field type,
 * matching the left side passed to the superclass.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search;

public class UITitleFilterRHSFieldNode extends UITitleFilterConditionNode {
  /**
   * All three right-hand fields stay null after the no-argument constructor until their setters
   * run.
   */
  private UIFieldType fieldTypeRhs;
  private String fieldRhs;
  private String sectionTypeRhs;

  public UITitleFilterRHSFieldNode() {
  }

  /**
   * Arguments up to dataType go to the superclass unchanged, and the last three describe the
   * right-hand field.
   */
  public UITitleFilterRHSFieldNode(String fieldLhs, String sectionType,
                                   UIFieldType fieldType, BaseOperator oper, ParamType paramType,
                                   boolean ignoreCase, boolean not, String dataType, String fieldRhs,
                                   String sectionTypeRhs, UIFieldType fieldTypeRhs) {
    super( fieldLhs, sectionType, fieldType, oper, paramType, ignoreCase, not,
            dataType );
    this.fieldRhs = fieldRhs;
    this.sectionTypeRhs = sectionTypeRhs;
    this.fieldTypeRhs = fieldTypeRhs;
  }

  public RhsType getRhsType() {
    return RhsType.FIELD;
  }

  public UIFieldType getFieldTypeRhs() {
    return fieldTypeRhs;
  }

  public void setFieldTypeRhs(UIFieldType fieldTypeRhs) {
    this.fieldTypeRhs = fieldTypeRhs;
  }

  public String getFieldRhs() {
    return fieldRhs;
  }

  public void setFieldRhs(String fieldRhs) {
    this.fieldRhs = fieldRhs;
  }

  public String getSectionTypeRhs() {
    return sectionTypeRhs;
  }

  public void setSectionTypeRhs(String sectionTypeRhs) {
    this.sectionTypeRhs = sectionTypeRhs;
  }
}
