/*
 * Shared string keys for the site-management handlers: the first group names values read from or
 * written to workflow messages, and the second names lookup paths passed to InjectionUtil to get
 * the manager services.
 */
package com.ericsson.cms.devices.webservices.sitemgmt;

public class Constants {
  
  public static final String SITE_ID = "SiteID";
  public static final String TITLE_ID = "TitleID";
  public static final String SITE_TITLE_ID = "SiteTitleID";
  public static final String TRACKING_SITE_EXTERNAL_ID = "TrackingSiteExternalId";
  public static final String CHANGE_XML_FILE_PATH = "ChangeXMLFilePath";
  public static final String MASTER_TITLE_ID = "MasterTitleId";
  public static final String SITE_EXTERNAL_IDS = "SiteExternalIds";
  public static final String SITE_TITLE_IDS = "SiteTitleIds";
  public static final String SITE_NAME = "SiteName";
  public static final String SITE_PARTNER_LOOKUP_KEY = "PartnerLookupKey";
  
  /**
   * Injection lookup names; the handlers resolve their manager through one of these inside each
   * performOperation call.
   */
  public static final String SITE_MANAGER_URI = "cms/SiteManager/local";
  public static final String SITE_EXPORT_MANAGER_URI = "cms/SiteExportManager/local";
  public static final String SITE_PARTNER_MANAGER_URI = "cms/SitePartnerManager/local";

}
