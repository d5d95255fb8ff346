/*
 * Names of the process variables used by the targeting actions. The loop handler in this package
 * reads siteIds and siteIndex and writes siteId, hasMoreSites, siteIndex and siteCount; the other
 * names are not used by it.
 */
package com.ericsson.cms.actions.target;

public final class Variables {

    private Variables() {
        // Do not instantiate.
    }

    public static final String PROCESS_ID = "processId";
    public static final String TOKEN_ID = "tokenId";
    public static final String SOURCE_COMPONENT_NAME = "sourceComponentName";
    public static final String SOURCE_ENTITY_NAME = "sourceEntityName";
    public static final String SOURCE_ID = "sourceId";
    public static final String TITLE_BRIEF = "titleBriefField";
    public static final String LICENSING_WINDOW_START = "licenseStartField";
    public static final String LICENSING_WINDOW_END = "licenseEndField";
    public static final String PACKAGE_NAME = "PackageNameField";
    public static final String SITE_ID = "siteId";
    public static final String SITE_COUNT = "siteCount";
    /**
     * Zero-based position of the current site, stored as an Integer after each step.
     */
    public static final String SITE_INDEX = "siteIndex";
    /**
     * Boolean that is true while the current index is not the last in the list.
     */
    public static final String HAS_MORE_SITES = "hasMoreSites";
    public static final String SITE_IDS = "siteIds";
    public static final String PACKAGE_ASSET_TYPE = "packageAssetType";
    public static final String TITLE_ASSET_TYPE = "titleAssetType";
}
