package com.ericsson.cms.epgmgmt.client.auth;

import com.google.common.base.Joiner;

import java.util.List;

public class AuthManager {
	private static String userPermissions = "";

	/**
	 * A null or empty list keeps the previously set permissions.
	 */
	public static void setUserPermissions(final List<String> permissions) {
		if(permissions!=null && permissions.size()>0)
			userPermissions = Joiner.on(',').join(permissions);
	}

	/**
	 * Each name must equal one of the comma-joined names. With no arguments the result is true.
	 */
	public static boolean isAuthorized(final String... permissions) {

		for(final String p : permissions) {
			if(p.isEmpty() || !("," + userPermissions + ",").contains("," + p + ","))
				return false;
		}

		return true;
	}
}
