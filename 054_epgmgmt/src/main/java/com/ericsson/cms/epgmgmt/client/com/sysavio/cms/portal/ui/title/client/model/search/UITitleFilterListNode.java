/*
 * Group node of a filter tree whose items, which may themselves be list nodes, are joined by one
 * operator that defaults to AND.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search;

import java.util.ArrayList;
import java.util.List;

public class UITitleFilterListNode implements IUITitleFilterNode {

  private TitleFilterOperator uiRetOperator = TitleFilterOperator.AND;
  private List< IUITitleFilterNode > list = new ArrayList< IUITitleFilterNode >();

  public UITitleFilterListNode() {
  }

  public UITitleFilterListNode(final TitleFilterOperator aOperator) {

    this.uiRetOperator = aOperator;

  }

  public void setUiRetOperator(TitleFilterOperator uiRetOperator) {
    this.uiRetOperator = uiRetOperator;
  }

  public TitleFilterOperator getUiRetOperator() {
    return uiRetOperator;
  }

  /**
   * Returns the live list, so changes made through it change this node. setList keeps the given
   * list by reference.
   */
  public List< IUITitleFilterNode > getList() {
    return list;
  }

  public void setList(final List< IUITitleFilterNode > aList) {
    list = aList;
  }

  public void addItem(IUITitleFilterNode aListItem) {
    list.add( aListItem );
  }

  /**
   * True only when the list has no items.
   */
  public boolean isEmpty() {
    return list.size() == 0;
  }

}
