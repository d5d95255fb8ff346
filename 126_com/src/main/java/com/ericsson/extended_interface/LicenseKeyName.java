/*
 * A mutable holder pairing a licence id with its name; both start null, with no mapping or checks.
 */
package com.ericsson.extended_interface;

/**
 * Id and name of a license.
 */
public class LicenseKeyName {

	private Long licenseId;
	private String name;

	public Long getLicenseId() {
		return licenseId;
	}

	public void setLicenseId(Long licenseId) {
		this.licenseId = licenseId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
