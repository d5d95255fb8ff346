/*
 * Carries a cookie as JSON bean properties, ignoring unknown JSON fields, and rebuilds a servlet
 * Cookie from them on demand. Each getCookie call makes a new Cookie.
 */
package com.ericsson.neptune.security;

import javax.servlet.http.Cookie;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A servlet cookie as a component sends it to Neptune in JSON (the bean properties of
 * {@link Cookie}); {@link #getCookie()} turns it back into a cookie.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ComponentCookie {

	private String name;
	private String value;
	private String comment;
	private String domain;
	/**
	 * -1 is the servlet value for a cookie that is not persisted and lasts until the browser
	 * closes; it stays when the JSON has no maxAge.
	 */
	private int maxAge = -1;
	private String path;
	private boolean secure;
	private int version;
	private boolean httpOnly;

	public Cookie getCookie() {
		// The Cookie constructor rejects an invalid or reserved name with
		// IllegalArgumentException, so a bad name fails here.
		Cookie cookie = new Cookie(name, value);
		// Comment and domain are passed on only when present, so absent ones keep the Cookie's
		// unset defaults. Path, secure, version and httpOnly are always copied, with version 0 by
		// default.
		if (comment != null) {
			cookie.setComment(comment);
		}
		if (domain != null) {
			cookie.setDomain(domain);
		}
		cookie.setMaxAge(maxAge);
		cookie.setPath(path);
		cookie.setSecure(secure);
		cookie.setVersion(version);
		cookie.setHttpOnly(httpOnly);
		return cookie;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public int getMaxAge() {
		return maxAge;
	}

	public void setMaxAge(int maxAge) {
		this.maxAge = maxAge;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean getSecure() {
		return secure;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public boolean isHttpOnly() {
		return httpOnly;
	}

	public void setHttpOnly(boolean httpOnly) {
		this.httpOnly = httpOnly;
	}
}
