package com.ericsson.cms.sites.core.entities;

/**
 * Enumeration that defines the different types that can be represented by site
 * instances through their {@link Site#getType()} method.
 */

public enum SiteType {
	/**
	 * Each concrete site class returns exactly one of these from getType().
	 */
	LOGICAL,
	DISTRIBUTION,
	TRACKING
}
