/*
 * Holds a CSS class name constant for styling widgets.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client;

public class TitleStyleNames {

	public static final String PINK_BOX_STYLE = "pinkbox";

}
