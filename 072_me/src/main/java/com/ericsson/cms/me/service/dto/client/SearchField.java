package com.ericsson.cms.me.service.dto.client;

import java.io.Serializable;

/**
 * A search field of a profile as a provider client reads it: the field's name and the title's value
 * for it.
 */
public class SearchField implements Serializable {

  private static final long serialVersionUID = 1L;

  private String name;
  private String value;

  public SearchField() {
  }

  public SearchField(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
