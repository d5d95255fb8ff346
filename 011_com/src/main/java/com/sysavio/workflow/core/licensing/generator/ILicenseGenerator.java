/*
 * Contract for producing and storing a license from a given password.
 */
package com.sysavio.workflow.core.licensing.generator;

public interface ILicenseGenerator {
	public void generateAndSave(String password) throws LicenseNotGeneratedException;
}
