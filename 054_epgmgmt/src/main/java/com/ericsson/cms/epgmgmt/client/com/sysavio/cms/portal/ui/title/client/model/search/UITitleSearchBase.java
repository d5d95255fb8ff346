/*
 * Serializable summary of a saved title search: numeric id, name, owning user name and the columns
 * chosen for display. All of its fields are plain get/set pairs.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

public class UITitleSearchBase implements IsSerializable {

  private int titleSearchId;
  private String name;
  private String userName;

  private List< UiColumn > displayColumns;

  /**
   * The id defaults to 0, and the name and user name default to null. The column list starts as an
   * empty list rather than null.
   */
  public UITitleSearchBase() {
    displayColumns = new ArrayList< UiColumn >();
  }

  public UITitleSearchBase(int id, String name, String userName) {
    titleSearchId = id;
    this.name = name;
    setUserName(userName);
    displayColumns = new ArrayList< UiColumn >();
  }

  /**
   * Keeps the caller's column list by reference, so later changes to that list show through
   * getDisplayColumns.
   */
  public UITitleSearchBase(int id, String name, String userName, List< UiColumn > dispColumns) {
    titleSearchId = id;
    this.name = name;
    setUserName(userName);
    displayColumns = dispColumns;
  }

  public void setTitleSearchId(int titleSearchId) {
    this.titleSearchId = titleSearchId;
  }

  public int getTitleSearchId() {
    return titleSearchId;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getUserName() {
    return userName;
  }

  public List< UiColumn > getDisplayColumns() {
    return displayColumns;
  }

  public void setDisplayColumns(List< UiColumn> displayColumns) {
    this.displayColumns = displayColumns;
  }

}
