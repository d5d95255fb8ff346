package com.sysavio.neptune.licensing;

import java.util.Properties;

/**
 * Reads license properties. Either method may throw InvalidLicenseException.
 */
public interface ILicenseManager {

	/**
	 * Property key holding the license expiration date.
	 */
	public static final String EXPIRATION_DATE_KEY="expirationDate";

	public abstract Properties getProperties() throws InvalidLicenseException;

	/**
	 * Utility method to get only a given property.
	 * @param key Property Key
	 * @return Property value
	 * @throws InvalidLicenseException
	 */
	public abstract String getProperty(String key) throws InvalidLicenseException;

}
