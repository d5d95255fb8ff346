/*
 * Reports whether a license is mandatory and gives the license's name.
 */
package com.ericsson.epgmgr.plugin;

public interface LicenseFeature {
	boolean isLicenseMandatory();
	String getLicenseName();
}
