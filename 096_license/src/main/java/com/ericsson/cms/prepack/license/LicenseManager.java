/*
 * Loads the core license XML from a fixed path, validates it against two embedded root
 * certificates, then reads the prepack capacity key and prints the resulting state, error text and
 * capacity to standard output. checkLicense runs the steps in a fixed order: load, validate, then
 * capacity lookup. The first failure jumps to a catch that maps the exception type to a
 * LICENSE_STATE and prefixes its message. Nothing is returned, so the printed lines are the only
 * result; main just calls checkLicense.
 */
package com.ericsson.cms.prepack.license;

import com.ericsson.cms.prepack.license.exception.LicenseCapacityExceededException;
import com.ericsson.cms.prepack.license.exception.LicenseInvalidException;
import com.ericsson.cms.prepack.license.exception.LicenseNotFoundException;
import com.ericsson.cms.prepack.license.model.CapacityKey;
import com.ericsson.cms.prepack.license.model.License;

/**
 * License(XML format) facet[So far core] capacity management utility.
 * 
 */

public class LicenseManager {

	/**
	 * Brief information to License state represented by integer.
	 */
	public static enum LICENSE_STATE {
		LIC_OK, // 0
		LIC_INVALID, // 1
		LIC_NOTFOUND, // 2
		LIC_CAPACITY_EXCEEDED // 3
	};

	public static final String CMS_CORE_LICENSE_FILE_LOCATION_CMS5X = "/opt/sysavio/cms/conf/neptune/license.xml";
	/**
	 * The trailing slash matters: getCapacityKeyById matches ids that start with this value or
	 * equal it minus its last character, so a key "FAT1021122" matches as well as "FAT1021122/5".
	 */
	public static final String CMS_PREPACK_CAPACITY_KEY = "FAT1021122/";
	
	public static void checkLicense(){
		LICENSE_STATE licState = LICENSE_STATE.LIC_OK;
		String errMessge = "";
		// This prefix is replaced before any call that can throw, so every reported message starts
		// with the core prefix.
		String errPrifix = "CHECK PREPACK LICENSE ERROR, ";
		// Stays 0 whenever a step fails, so a printed 0 may mean zero capacity or a failure;
		// licState tells them apart.
		int capacity = 0;
		try {
			// check core's license
			errPrifix = "CHECK CORE LICENSE ERROR, ";
			// Exceptions from loading go to the catches below, where LicenseNotFoundException maps
			// to LIC_NOTFOUND.
			License coreLic = LicenseLoader.load(CMS_CORE_LICENSE_FILE_LOCATION_CMS5X);
			// root certificates for development/lab and production licenses
			LicenseValidator validator = new LicenseValidator("-----BEGIN CERTIFICATE-----\nMIICRzCCAbCgAwIBAgIIbuviEeCeY14wDQYJKoZIhvcNAQEFBQAwZjELMAkGA1UEBhMCU0UxFDASBgNVBAoTC0VyaWNzc29uIEFCMQ0wCwYDVQQLEwRCVVNTMTIwMAYDVQQDEylFcmljc3NvbiBEZXZlbG9wbWVudCBMaWNlbnNlIFRvb2wgUm9vdCBDQTAeFw0xNDA0MTcyMTI2NTZaFw0yNDA0MTQyMTI2NTZaMGYxCzAJBgNVBAYTAlNFMRQwEgYDVQQKEwtFcmljc3NvbiBBQjENMAsGA1UECxMEQlVTUzEyMDAGA1UEAxMpRXJpY3Nzb24gRGV2ZWxvcG1lbnQgTGljZW5zZSBUb29sIFJvb3QgQ0EwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAKJoa2WgWmfSYRbHDko4kEA/hGmdnv1upuYF14b6cUKy1PdWWlHmiVUE1jI9LTt39deYSr6oQ9YeQO5qF8vx0Jihu4BEN+H3pMc7yvp9iW2a8tjn+FjtFRYKH7yZAnno72Ex/DDMGrgGrgulDyITipa6LLY2irmuMPewfig0WIujAgMBAAEwDQYJKoZIhvcNAQEFBQADgYEAmKYlwiVovr/TGDpkoM01PsbupO8Qgo3ojQyPq16DaZDY1i1w3ZGuCKZWZvXcmSU2oIP3EmbW9pQYN5IdsmX2CWfBHEVFUpdUET8k3jZfigWvdhn22eyDf4Pv5RcLkVHBziH2HjtaRLwPK8Gwc7N5QXh2chkDHNTG0c/15UQj4Ho=\n-----END CERTIFICATE-----", 
				"-----BEGIN CERTIFICATE-----\nMIIDqzCCApOgAwIBAgIBATANBgkqhkiG9w0BAQUFADB1MQswCQYDVQQGEwJTRTEUMBIGA1UEChMLRXJpY3Nzb24gQUIxFzAVBgNVBAsTDkxpY2Vuc2UgQ2VudGVyMTcwNQYDVQQDEy5Sb290IGZvciBzaWduaW5nIGxpY2Vuc2UgZmlsZXMgQ0FYIDEwNiAwMDg0LzU3MCIYDzIwMTQwNTI3MDAwMDAwWhgPMjAzODAxMTgwMDAwMDBaMHUxCzAJBgNVBAYTAlNFMRQwEgYDVQQKEwtFcmljc3NvbiBBQjEXMBUGA1UECxMOTGljZW5zZSBDZW50ZXIxNzA1BgNVBAMTLlJvb3QgZm9yIHNpZ25pbmcgbGljZW5zZSBmaWxlcyBDQVggMTA2IDAwODQvNTcwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQDACdyiBUGt3bMwe0wjTjVoq4UnITlXF3fIbX5yaEQ/3/wjcoRAqmWOJKyi/jX8h0iNnndKjZiA0H3lf8Wqw9x+JlyUaA7jmsoZ2+JP3QeGluCnrZIjxeHnS76Ne4by5EP39wWmQon031oWTroCXbR36xFboKWj1S8EfD1ScilUCYi5SJTVjbHkD15dTtpDTXkSIqylglj+PEda/YYFz2HZVYuRZon3kT4HbQtwu5B5J2AUP9NKiVMTWM3Y7wimOzC4LtU6lLMcABgMbRMQ5aHmVNkSeBaTXlmCbNtTwYLsjM0/uPqWiegQbhKhsbsqZGbgh2+yVlQmQ6oMFbzy9WBjAgMBAAGjQjBAMB0GA1UdDgQWBBSkHwuHmaNP+RuwmLYGFqiPleyKDDASBgNVHRMBAf8ECDAGAQH/AgEBMAsGA1UdDwQEAwIBBjANBgkqhkiG9w0BAQUFAAOCAQEAo9pHX2IPT+Ei7ZTWEPa0WCZ3+nOGZN51kGRJ06rqLQE08BQQ0zoc3oPNkMN+WitFhGu6d8oT1+x8q/C5f2NiBplIcLywwFKZkXgcOnzBOrpcGG5tc/7+noCVdR/bUw143fiQ+3gr/f9lbj29RJ8lyzZwUKe+VAevBIgNVSyy0C2i0i+jZnfYexG93CPbfFaZ6edfSQmDil2YKAQwyNauwWYP/5Wr156aaU0XCaAvae8fcVjc+QRJRdG4IGUeEuaE3wqGEAOBdK2QIRmrF9JPJSAzx1B7a7S2I4r7hDenyMo22fZ+eM6jvrHi4RLUeqR5WQ/Ddiau0zr71AjyJ/f2LQ==\n-----END CERTIFICATE-----");
			// Checks the signature first, then the certificate chain, then the fingerprint; the
			// first that fails throws LicenseInvalidException, which ends up as LIC_INVALID.
			validator.validate(coreLic);
			
			// check cms prepack capacity
			CapacityKey capacityKey = coreLic.getCapacityKeyById(CMS_PREPACK_CAPACITY_KEY);
			if (capacityKey == null) {
				// A missing capacity key is reported as LIC_CAPACITY_EXCEEDED, not as not found.
				throw new LicenseCapacityExceededException("Prepack capacity key is not defined!");
			}
			// A value that can't be converted to an integer raises an exception that falls into
			// the generic catch, giving LIC_INVALID.
			capacity = Integer.valueOf(capacityKey.getCapacity());
			// Zero passes; only negative values are rejected, so a capacity of "-1" gives
			// LIC_INVALID.
			if (capacity < 0) {
				throw new LicenseInvalidException("Prepack capacity is invalid");
			}
		} catch (LicenseNotFoundException e) {
			licState = LICENSE_STATE.LIC_NOTFOUND;
			errMessge = errPrifix + e.getMessage();
		} catch (LicenseCapacityExceededException e) {
			licState = LICENSE_STATE.LIC_CAPACITY_EXCEEDED;
			errMessge = errPrifix + e.getMessage();
		} catch (LicenseInvalidException e) {
			licState = LICENSE_STATE.LIC_INVALID;
			errMessge = errPrifix + e.getMessage();
		} catch (Exception e) {
			// Unexpected exceptions also print a stack trace and are counted as an invalid
			// license.
			e.printStackTrace();
			licState = LICENSE_STATE.LIC_INVALID;
			errMessge = errPrifix + e.getMessage();
		}
		// Outcome goes only to standard output: state, then message (empty on success), then
		// capacity.
		System.out.println(licState);
		System.out.println(errMessge);
		System.out.println(capacity);
	}

	/**
	 * Example to show how the utility above should be used.
	 * @param args
	 */
	public static void main(String[] args) {
		checkLicense();
	}
}
