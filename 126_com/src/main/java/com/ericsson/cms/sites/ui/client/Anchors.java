package com.ericsson.cms.sites.ui.client;

/**
 * This class contains anchors for the widget
 * 
 * 
 */
public class Anchors {

	public static final String VIEW_ANCHOR = "Sites.View";
	public static final String JOBS_PARAM_VIEW = "View";
	public static final String ID = "id";
	public static final String PARENT_ID = "parentSiteId";
	public static final String TAB = "tab";
	
	public static final String CREATE_LOGICAL_SITE = "CreateLogicalSite";
	public static final String CREATE_TOP_DIST_SITE = "CreateDistributionSite";
	/**
	 * Child anchors end with "parentSiteId=" so the caller appends the parent id, e.g.
	 * "CreateDistributionSite?parentSiteId=" + 7.
	 */
	public static final String CREATE_CHILD_DIST_SITE = CREATE_TOP_DIST_SITE + "?" + PARENT_ID + "=";
	public static final String CREATE_TOP_MEDIAPATH_DIST_SITE = "CreateMediaPathDistributionSite";
	public static final String CREATE_CHILD_MEDIAPATH_DIST_SITE = CREATE_TOP_MEDIAPATH_DIST_SITE + "?" + PARENT_ID + "=";
	/**
	 * Tracking sites are only created under a parent, so there is no top-level tracking anchor.
	 */
	public static final String CREATE_TRACK_SITE = "CreateTrackingSite?" + PARENT_ID + "=";
	public static final String ADD_EXISTING_TRACK_SITE = "AddExistingTrackingSite?" + PARENT_ID + "=";

	/**
	 * Generates the anchor for a site
	 * 
	 * @param siteId
	 *            Id of the site to be searched
	 * @param parentSiteId
	 *            The parent Id of the site being searched
	 * @return The anchor string for the site selection
	 */
	public static String getAnchor(int siteId, Integer parentSiteId) {
		// For siteId 5 and parent 3 this yields "Sites.View?id=5&parentSiteId=3"; without a parent
		// it is "Sites.View?id=5".
		String anchor = VIEW_ANCHOR + "?" + ID + "=" + siteId;
		if (parentSiteId != null) {
			anchor += "&" + PARENT_ID + "=" + parentSiteId;
		}
		return anchor;
	}

	/**
	 * Get the anchor for a site with a parent site, and an optional param string
	 * 
	 * @param siteId
	 *            The id of the site to be searched
	 * @param parentSiteId
	 *            The parent id of the site being searched
	 * @param tabName
	 *            Name of the tab being viewed
	 * @return The string anchor for the tab, site and parent site information
	 */
	public static String getAnchor(int siteId, Integer parentSiteId, String tabName) {
		// The tab is appended as given, so a null tabName produces "tab=null" in the anchor.
		return getAnchor(siteId, parentSiteId) + "&" + TAB + "=" + tabName;
	}

}
