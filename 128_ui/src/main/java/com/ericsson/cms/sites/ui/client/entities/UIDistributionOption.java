package com.ericsson.cms.sites.ui.client.entities;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Distribution Option defines when the content should be distributed.
 * 
 */
public enum UIDistributionOption
    implements IsSerializable
{
	/** Distribute the content directly */
	IMMEDIATE,
	/**
	 * Distribute content by fixed time interval. Distribution time is represented by setting
	 * distribution hour and minute for a site
	 */
	TIMED,
	/**
	 * Distribute the content on manual requests. Manual distribution job shall be created with a
	 * request
	 */
	MANUAL,
	/**
	 * distribution will be triggered when distribution job of sites is finished that the given site
	 * depends on.
	 */
	DEPENDSON,
	/** distribution starts as soon as the title is ready on the site */
	AUTOMATIC
}
