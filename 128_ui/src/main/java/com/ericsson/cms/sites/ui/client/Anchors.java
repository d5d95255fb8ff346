package com.ericsson.cms.sites.ui.client;

/**
 * <p>
 * Collection of history anchors used to
 * map view history to logical locations in 
 * UI. 
 */
public class Anchors {

	public static final String VIEW_ANCHOR = "Sites.View";
	public static final String JOBS_PARAM_VIEW = "View";

	/**
	 * Site Id history parameter
	 */
	public static final String ID = "id";

	/**
	 * Parent site Id history parameter
	 */
	public static final String PARENT_ID = "parentSiteId";

	/**
	 * Tab history parameter
	 */
	public static final String TAB = "tab";

	public static final String CREATE_LOGICAL_SITE = "CreateLogicalSite";
	public static final String CREATE_TOP_DIST_SITE = "CreateDistributionSite";
	/**
	 * The site id is appended directly after the trailing "=", so this prefix must stay last in
	 * the anchor string.
	 */
	public static final String CREATE_CHILD_DIST_SITE = "CreateDistributionSite?" + PARENT_ID + "=";

	public static final String CREATE_TOP_MEDIAPATH_DIST_SITE = "CreateMediaPathDistributionSite";
	public static final String CREATE_CHILD_MEDIAPATH_DIST_SITE = "CreateMediaPathDistributionSite?" + PARENT_ID + "=";

	public static final String CREATE_TRACK_SITE = "CreateTrackingSite?" + PARENT_ID + "=";
	public static final String ADD_EXISTING_TRACK_SITE = "AddExistingTrackingSite?" + PARENT_ID + "=";

	/**
	 * @return logical anchor using site Id.
	 */
	public static String getAnchor(int siteId, Integer parentSiteId) {
		// For siteId 7 and parentSiteId 3 this yields "Sites.View?id=7&parentSiteId=3"; a null
		// parent omits the second parameter.
		String ret = VIEW_ANCHOR + "?" + ID + "=" + siteId;
		if (parentSiteId != null) {
			ret += "&" + PARENT_ID + "=" + parentSiteId;
		}

		return ret;
	}

	/**
	 * @return logical anchor using site Id and tab name.
	 */
	public static String getAnchor(int siteId, Integer parentSiteId, String tabName) {
		// The tab name is appended as given, so it is not escaped; a null tabName produces the
		// literal text "null".
		return getAnchor(siteId, parentSiteId) + "&" + TAB + "=" + tabName;
	}
}
