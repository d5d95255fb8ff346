package com.sysavio.neptune.configuration.service;

import java.util.Map;

public interface INeptuneUpgradeSettings {
	
	/* 
	 * Performs an the upgrade for any settings files
	 * 
	 * @return a map of the new settings, or null if no settings need to be upgraded
	 */
	public Map<String, String> upgrade();
	
	/* Set the file name 
	 *  
	 * @param fileName to be updated
	 */
	public void setFileName(String fileName);
	
	/* Set the base configuration folder to locate the file 
	 *  
	 * @param folder the base configuration folder
	 */
	public void setCMSBaseConfFolder(String folder);
	
	/* Should test whether or not an upgrade is actually necessary
	 * Any file used in the upgrade should saved to allow the upgrade to proceed without 
	 * issue should AMS crash before the upgrade has been applied.
	 */
	public boolean needsUpgrade();
	
	/* 
	 * Should flag the upgrade as being completed
	 */
	public void upgradeApplied();
}
