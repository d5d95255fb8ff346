/*
 * String keys under which the site-management handlers read request values from a WorkflowMessage
 * and write answers back, plus the lookup names those handlers pass to
 * InjectionUtil.injectInstance to obtain their manager services.
 */
package com.ericsson.cms.devices.webservices.sitemgmt;

public class Constants {
    public static final String SITE_ID = "SiteID";
    public static final String TITLE_ID = "TitleID";
    public static final String SITE_TITLE_ID = "SiteTitleID";
    /** A distribution status name (optional filter) and the site names answered (GetDependencySiteNamesWithDistributionStatus). */
    public static final String DISTRIBUTION_STATUS = "DistributionStatus";
    public static final String SITE_NAMES = "SiteNames";
    public static final String CREATE_OFFER_WHEN_PARTIAL_OFFER_ENABLED = "createAssociatedOfferWhenPartialOfferEnabled";
    public static final String ASSOCIATED_SITE_OFFER_TITLE_IDS = "associatedSiteOfferTitleIds";
    public static final String FAILURE_REASON = "FailureReason";
    public static final String TRACKING_SITE_EXTERNAL_ID = "TrackingSiteExternalId";
    public static final String CHANGE_XML_FILE_PATH = "ChangeXMLFilePath";
    public static final String MASTER_TITLE_ID = "MasterTitleId";
    public static final String SITE_EXTERNAL_IDS = "SiteExternalIds";
    public static final String SITE_TITLE_IDS = "SiteTitleIds";
    public static final String SITE_NAME = "SiteName";
    public static final String SITE_PARTNER_LOOKUP_KEY = "PartnerLookupKey";
    /**
     * The lookup names below are resolved through InjectionUtil.injectInstance:
     * CreateSiteTitleMessageDispatcher uses the title and site-title ones, and
     * GetSitePropertiesMessageDispatcher uses the site one.
     */
    public static final String TITLE_MANAGER_URI = "cms/TitleManagerProxy/local";
    public static final String SITE_MANAGER_URI = "cms/SiteManager/local";
    public static final String SITE_TITLE_MANAGER_URI = "cms/SiteTitleManager/local";
    public static final String SITE_EXPORT_MANAGER_URI = "cms/SiteExportManager/local";
    public static final String SITE_PARTNER_MANAGER_URI = "cms/SitePartnerManager/local";
    /**
     * This is the same key the base handler writes literally on failure, so a nack from either
     * path carries its text under one name.
     */
    public static final String ERROR_MESSAGE = "error-message";
    /**
     * The value is read as a trimmed string and parsed with Boolean.valueOf, so only a
     * case-insensitive "true" turns ignoring on.
     */
    public static final String IGNORE_ERROR = "IgnoreError";
}
