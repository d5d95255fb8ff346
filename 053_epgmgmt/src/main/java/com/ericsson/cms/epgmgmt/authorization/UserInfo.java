package com.ericsson.cms.epgmgmt.authorization;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 
 * The user of the current request: the user name and the permissions (roles) the SSO principal
 * carries. Kept per thread by {@link ThreadlocalUserinfo}.
 */
public class UserInfo {

	/** the user name. */
	private final String username;

	/** the permissions of the user. */
	private final Set<String> permissions;

	/**
	 * @param username
	 *            the user name
	 * @param permissions
	 *            the permissions of the user, may be null
	 */
	public UserInfo(String username, Set<String> permissions) {
		this.username = username;
		this.permissions = permissions == null ? Collections.<String> emptySet()
				: Collections.unmodifiableSet(new HashSet<String>(permissions));
	}

	/**
	 * @return the user name
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @return the permissions of the user
	 */
	public Set<String> getPermissions() {
		return permissions;
	}
}
