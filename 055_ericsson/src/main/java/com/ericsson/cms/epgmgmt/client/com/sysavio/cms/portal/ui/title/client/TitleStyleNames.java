package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client;

/**
 * This class holds the names of all the styles that apply to this module.
 * 
 */
public class TitleStyleNames {
  
  /**
   * This value is the CSS class name itself, so it must match the stylesheet selector.
   */
  public static final String PINK_BOX_STYLE = "pinkbox";
  
}
