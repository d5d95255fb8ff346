/*
 * Holds the names of the license properties. FileLicenseReader copies exactly the keys listed in
 * licenseParams, and callers of LicenseManager.getObject pass these names to look values up.
 */
package com.sysavio.workflow.core.licensing;

public class LicenseKeyConstants {

	public static String SITE_ID = "siteID";
	public static String EXPIRATION_DATE = "expirationDate";
	public static String TEMPLATES = "templates";
	public static String RESOURCE_TYPES = "resourceTypes";
	public static String SYSTEM_RESOURCES = "systemResources";
	public static String HUMAN_RESOURCE = "humanResource";
	public static String SEAT_LICENSE = "seatLicense";
	public static String PMM_LICENSE = "PMMLicense";
	
	/**
	 * The order here differs from the declarations, with SYSTEM_RESOURCES after SEAT_LICENSE.
	 * Readers iterate this array, so a new key must be added here as well as declared.
	 */
	public static String [] licenseParams = {SITE_ID,
											EXPIRATION_DATE,
											TEMPLATES,
											RESOURCE_TYPES,
											HUMAN_RESOURCE,
											SEAT_LICENSE,
											SYSTEM_RESOURCES,
											PMM_LICENSE											
											};
}
