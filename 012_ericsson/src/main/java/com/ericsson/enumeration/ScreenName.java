package com.ericsson.enumeration;

/**
 * The screen (tab) a user-defined field belongs to.
 */
public enum ScreenName {
	COPYRIGHTHOLDER, CONTRACT, DEAL, LICENSE, STORAGE_METADATA, DISTRIBUTION, PRICING, ASSET_ENHANCEMENT
}
