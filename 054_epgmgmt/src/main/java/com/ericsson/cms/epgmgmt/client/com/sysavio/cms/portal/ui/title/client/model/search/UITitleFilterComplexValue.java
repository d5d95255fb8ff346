/*
 * Condition node whose right side is a list of child condition nodes rather than a plain value,
 * reported as RhsType.COMPLEX. It is serializable both for GWT RPC and for standard Java
 * serialization.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;
import java.util.List;

public class UITitleFilterComplexValue extends UITitleFilterConditionNode
    implements IsSerializable, Serializable {

  private static final long serialVersionUID = -2371863447065375176L;
  /**
   * This is null after the no-argument constructor until setChildren is called. The given list is
   * kept by reference, not copied.
   */
  private List< UITitleFilterConditionNode > children;

  public UITitleFilterComplexValue() {
  }

  public UITitleFilterComplexValue(String fieldLhs, String sectionType,
                                   BaseOperator oper, ParamType paramType,
                                   List< UITitleFilterConditionNode > children, boolean not,
                                   UIFieldType fieldType) {
    super( fieldLhs, sectionType, fieldType, oper, paramType, not, not,
            sectionType );
    setChildren( children );
  }

  public void setChildren(List< UITitleFilterConditionNode > children) {
    this.children = children;
  }

  public List< UITitleFilterConditionNode > getChildren() {
    return children;
  }

  @Override
  public RhsType getRhsType() {
    return RhsType.COMPLEX;
  }
}
