package com.ericsson.neptune.security;

import java.io.Serializable;
import java.security.Principal;
import java.util.HashSet;
import java.util.Set;

import com.ericsson.neptune.security.authprovider.TokenInfo;

/**
 * The SSO user of a session or request: its user name, roles and the access token it came with.
 * A principal made from a validated token expires when the provider said the token does.
 */
public class NeptunePrincipal implements Principal, Serializable {
	private static final long serialVersionUID = 1L;

	private String userName;
	private String token;
	private Set<String> roles = new HashSet<String>();
	// time (ms) after which the token is no longer valid; 0 = never
	private long expiresAt;

	public NeptunePrincipal() {
	}

	public NeptunePrincipal(String userName) {
		this.userName = userName;
	}

	public NeptunePrincipal(TokenInfo tokenInfo, String token) {
		this.userName = tokenInfo.getUser_name();
		this.token = token;
		if (tokenInfo.getExpires_in() != null) {
			this.expiresAt = System.currentTimeMillis() + tokenInfo.getExpires_in() * 1000L;
		}
	}

	@Override
	public String getName() {
		return userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Set<String> getRoles() {
		return roles;
	}

	public void setRoles(Set<String> roles) {
		this.roles = roles;
	}

	public boolean isExpired() {
		return expiresAt > 0 && System.currentTimeMillis() >= expiresAt;
	}

	@Override
	public String toString() {
		return "NeptunePrincipal[" + userName + "]";
	}
}
