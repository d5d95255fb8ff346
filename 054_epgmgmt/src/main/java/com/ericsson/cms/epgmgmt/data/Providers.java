package com.ericsson.cms.epgmgmt.data;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class Providers {
  private List<Long> provider;

  public Providers() {
  }

  /**
   * The given list is stored as the provider list without copying.
   */
  public Providers(List<Long> provider) {
    this.provider = provider;
  }

  @XmlElement
  public List<Long> getProvider() {
    return provider;
  }

  public void setProvider(List<Long> provider) {
    this.provider = provider;
  }
}
