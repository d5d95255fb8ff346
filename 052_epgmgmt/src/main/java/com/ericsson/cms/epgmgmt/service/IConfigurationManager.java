package com.ericsson.cms.epgmgmt.service;

/**
 * The two getConfig methods read cluster-wide values. getLocalConfigStringValue reads the current
 * node only.
 */
public interface IConfigurationManager {
	/**
	 * Get cluster-wide configuration item.
	 * 
	 * @param key
	 * @return
	 */
	String getConfigStringValue(String key);

	/**
	 * Get cluster-wide configuration item and transform into integer.
	 * 
	 * @param key
	 * @return
	 */
	int getConfigIntValue(String key);

	/**
	 * Get node local configuration item
	 * 
	 * @param key
	 * @return
	 */
	String getLocalConfigStringValue(String key);
}
