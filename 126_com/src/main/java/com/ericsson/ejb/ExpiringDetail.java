package com.ericsson.ejb;

import java.io.Serializable;
import java.util.Date;

/**
 * One row of an expiry e-mail: the owner's name (copyright holder, contract or deal), the name of
 * what expires under it, its expiry date and the contact to tell.
 */
public class ExpiringDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String topName;
	private final String nextName;
	private final Date expiryDate;
	private final String email;

	public ExpiringDetail(String topName, String nextName, Date expiryDate, String email) {
		this.topName = topName;
		this.nextName = nextName;
		this.expiryDate = expiryDate;
		this.email = email;
	}

	public String getTopName() {
		return topName;
	}

	public String getNextName() {
		return nextName;
	}

	public Date getExpiryDate() {
		return expiryDate;
	}

	public String getEmail() {
		return email;
	}
}
