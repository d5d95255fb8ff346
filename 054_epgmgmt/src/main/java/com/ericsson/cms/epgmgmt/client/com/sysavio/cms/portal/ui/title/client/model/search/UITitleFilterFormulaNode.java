/*
 * Condition node that holds one partial-value string, reported as RhsType.PARTIALVALUE.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search;

import java.util.ArrayList;
import java.util.List;

public class UITitleFilterFormulaNode extends UITitleFilterConditionNode {
  @Override
  public RhsType getRhsType() {
    return RhsType.PARTIALVALUE;
  }

  private String value;

  public UITitleFilterFormulaNode(String fieldLhs, String sectionType,
                                  UIFieldType fieldType, BaseOperator oper, String value,
                                  ParamType paramType, boolean ignoreCase, boolean not,
                                  String dataType) {
    super( fieldLhs, sectionType, fieldType, oper, paramType, ignoreCase, not,
            dataType );
    this.value = value;
  }

  /**
   * Wraps the single value in a new one-element list on each call, so editing the returned list
   * leaves the node unchanged. A null value gives [null].
   */
  public List< String > getValues() {
    List< String > valueList = new ArrayList< String >();
    valueList.add( value );
    return valueList;
  }

  /**
   * Takes one string and replaces the stored value.
   */
  public void setValues(String values) {
    this.value = values;
  }

}
