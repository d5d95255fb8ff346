/*
 * Validation helpers for plugin configuration values; each one reports a bad value by throwing
 * ConfigurationException with a message that names the value or key.
 */
package com.ericsson.cms.sites.monitoring.config;

import java.io.File;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.axis.utils.StringUtils;

public class ConfigUtils {
	/**
	 * Accepted forms are "0" or digits without a leading zero, checked against the whole string by
	 * matches(): "42" passes, while "007", "-5", "+3" and "" fail.
	 */
	public static final String VALID_POSITIVE_NUMBER_FORMAT = "^(0)|([1-9]\\d*)$";
	public static final Pattern VALID_POSITIVE_NUMBER_PATTERN = Pattern.compile(VALID_POSITIVE_NUMBER_FORMAT);
	public static long parseLong(String value) throws ConfigurationException {
		Matcher m = VALID_POSITIVE_NUMBER_PATTERN.matcher(value); 
		if(! m.matches()) {
			String msg = String.format("The value '%s' is is not a valid Long", value);
			throw new ConfigurationException(msg);
		}
		// Text that fits the pattern but exceeds the long range, such as 9223372036854775808,
		// passes the check and then makes Long.parseLong throw NumberFormatException.
		return StringUtils.isEmpty(value) ? 0 : Long.parseLong(value);
	}
	public static int parseInt(String value) throws ConfigurationException {
		Matcher m = VALID_POSITIVE_NUMBER_PATTERN.matcher(value); 
		if(! m.matches()) {
			String msg = String.format("The value '%s' is is not a valid Integer", value);
			throw new ConfigurationException(msg);
		}
		// Uses the same check as parseLong; a value above Integer.MAX_VALUE, such as "3000000000",
		// makes Integer.parseInt throw NumberFormatException.
		return StringUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
	}
	public static void validatePropertyNotEmpty(Properties props, String key) throws ConfigurationException {
		String value = props.getProperty(key);
		if(StringUtils.isEmpty(value)) {
			String msg = String.format("Property: %s is empty", key);
			throw new ConfigurationException(msg);
		}
	}
	public static void validateFolderExists(Properties props, String key) throws ConfigurationException {
		String value = props.getProperty(key);
		File dir = new File(value);
		// Only an existing directory passes; a plain file with that path is rejected.
		if(! dir.isDirectory()) {
			String msg = String.format("The directory Path: %s does not exist.", value);
			throw new ConfigurationException(msg);
		}
	}

}
