/*
 * Resolves a key to its string in the Names resource bundle for a locale; a missing key or bundle
 * throws MissingResourceException.
 */
package com.ericsson.cms.customrules;

import java.util.Locale;
import java.util.ResourceBundle;

public class NameLookup {
	
	private static final String RB_BASE_NAME = "com.ericsson.cms.customrules.Names";
	
	public static String lookupValue(String name, Locale locale) {
		ResourceBundle bundle = ResourceBundle.getBundle(RB_BASE_NAME, locale);
		return bundle.getString(name);
	}

}
