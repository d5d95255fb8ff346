/*
 * Static helpers for loose e-mail address checks, for splitting address lists, and for labelling
 * partner plugin class names.
 */
package com.ericsson.cms.epgmgmt.util;

import com.ericsson.cms.epgmgmt.entity.enumeration.EPGPluginTypeEnum;

import org.apache.commons.lang.StringUtils;

public class MailUtil {

	/**
	 * validation rule:
	 * 1. cannot be blank
	 * 2. at most one "@"
	 * @param emailAddress
	 * @return
	 */
	public static boolean validateEmailAddress(String emailAddress) {
		if (StringUtils.isBlank(emailAddress)) {
			return false;
		}
		// String.split drops trailing empty parts, so "a@@b" fails with three parts, while "a@b@"
		// and an address without "@" pass.
		String[] array = emailAddress.trim().split("@");
		return array.length <= 2;
	}

	public static String getDelimiter(String emailAddress) {
		// ';' is checked first, so "a;b,c" splits into "a" and "b,c"; the parts are not trimmed.
		if (emailAddress.contains(";")){
			return ";";
		}
		if (emailAddress.contains(",")) {
			return ",";
		}
		return null;
	}

	public static String[] extractEmailAddress(String emailAddress) {
		if (StringUtils.isBlank(emailAddress)) {
			return new String[0];
		}
		String newEmailAddress = emailAddress.trim();
		String key = getDelimiter(newEmailAddress);
		if (key == null){
			return new String[] { newEmailAddress };
		} else {
			return newEmailAddress.split(key);
		}
	}

	public static String extractPartnerClassName(String className) {

		// The Provider check comes first, so a name containing both texts is labelled as a
		// provider.
		if (StringUtils.containsIgnoreCase(className, EPGPluginTypeEnum.Provider.toString())) {
			return "EPG " + EPGPluginTypeEnum.Provider.toString();
		} else if (StringUtils.containsIgnoreCase(className, EPGPluginTypeEnum.Publisher.toString())) {
			return "EPG Receiver";
		}

		return "";
	}
}
