/*
 * Implementations turn a password into a LicenseKey or throw InvalidLicenseException.
 */
package com.sysavio.workflow.core.licensing;

public interface ILicenseReader {
	public LicenseKey getLicense(String password) throws InvalidLicenseException;
	
}
