package com.ericsson.cms.categorymgmt.util;

import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.neptune.util.InjectionUtil;

/**
 * Whether the category manager is licensed: the licence property "CategoryManagerLicense" of the
 * portal's licence manager is "true".
 */
public class CategoryLicenseProvider {

	private static final String CATEGORY_LICENSE = "CategoryManagerLicense";

	private final ILicenseManager neptuneLicenseManager;

	public CategoryLicenseProvider() {
		neptuneLicenseManager = InjectionUtil.injectInstance("cms/LicenseManager/local", ILicenseManager.class);
	}

	public boolean isLicensed() throws InvalidLicenseException {
		String value = neptuneLicenseManager.getProperty(CATEGORY_LICENSE);
		if (value == null || value.trim().isEmpty()) {
			return false;
		}
		return Boolean.parseBoolean(value);
	}
}
