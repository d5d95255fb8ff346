package com.ericsson.cms.me.authorization;

import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.neptune.util.InjectionUtil;

/**
 * Determines whether the MetadataEnhancement is licenced and provides the method to use for this
 * to control use and access of the Metadata Enhancement feature.
 * 
 */
public class MELicenseProvider {

	private static final String ME_LICENSE = "MetadataEnhancementLicense";
	private static final String RCS_ONLY_LICENSE = "IsRCSOnly";
	private ILicenseManager neptuneLicenseManager;

	public MELicenseProvider() {
		neptuneLicenseManager = InjectionUtil.injectInstance("cms/LicenseManager/local",
				ILicenseManager.class);
	}

	/**
	 * Returns true only when the license property parses as "true", case-insensitive; null, blank
	 * or any other text such as "yes" means unlicensed.
	 */
	public boolean isLicensed() throws InvalidLicenseException {
		
		String value = neptuneLicenseManager.getProperty(ME_LICENSE);

		// Checked first so a missing or whitespace-only property reads as unlicensed rather than
		// reaching the parse.
		if ((value == null) || value.trim().isEmpty()) {
			return false;
		}

		return Boolean.parseBoolean(value);
	}

	/**
	 * True when the licence marks this as an RCS-only deployment (IsRCSOnly=true); a missing,
	 * blank or unreadable property means it is not.
	 */
	public boolean isRCSOnlyDeployment() {
		String value;
		try {
			value = neptuneLicenseManager.getProperty(RCS_ONLY_LICENSE);
		} catch (Exception e) {
			return false;
		}
		return value != null && Boolean.parseBoolean(value.trim());
	}

}
