/*
 * Message parameter names the site dispatchers read and write for ids.
 */
package com.ericsson.cms.devices.sites;

public class Constants 
{
	public static final String SITE_ID = "SiteID";
	public static final String TITLE_ID = "TitleID";
}
