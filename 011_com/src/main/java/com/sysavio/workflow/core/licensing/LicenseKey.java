package com.sysavio.workflow.core.licensing;

import java.util.HashMap;
import java.util.Map;

/**
 * The decrypted content of a licence: each licence parameter (see LicenseKeyConstants) by name.
 */
public class LicenseKey {

	private Map<String, String> licenseMap = new HashMap<String, String>();

	public Map<String, String> getLicenseMap() {
		return licenseMap;
	}

	public void setLicenseMap(Map<String, String> licenseMap) {
		this.licenseMap = licenseMap;
	}
}
