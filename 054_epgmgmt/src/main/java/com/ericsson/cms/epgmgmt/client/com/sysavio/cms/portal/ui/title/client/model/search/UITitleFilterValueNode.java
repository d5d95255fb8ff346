/*
 * Condition node that compares its left field with literal values, reported as RhsType.VALUE.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search;

import java.util.ArrayList;
import java.util.List;

public class UITitleFilterValueNode extends UITitleFilterConditionNode {
  /**
   * Starts empty for the no-argument constructor. The other constructor and setValues store the
   * caller's list by reference, which may be null.
   */
  private List< String > values = new ArrayList< String >();

  public UITitleFilterValueNode() {
  }

  public UITitleFilterValueNode(String fieldLhs, String sectionType,
                                UIFieldType fieldType, BaseOperator oper, List< String > values,
                                ParamType paramType, boolean ignoreCase, boolean not, String dataType) {
    super( fieldLhs, sectionType, fieldType, oper, paramType, ignoreCase, not,
            dataType );
    this.values = values;
  }

  /**
   * Returns the live list, so adding to it changes this node's values.
   */
  public List< String > getValues() {
    return values;
  }

  public void setValues(List< String > values) {
    this.values = values;
  }

  public RhsType getRhsType() {
    return RhsType.VALUE;
  }
}
