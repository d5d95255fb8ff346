/*
 * Links one user name to one partner id, flagged when the access is inherited rather than given
 * directly.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;

/**
 * A user allowed to work with a partner; inherited when given through a parent partner.
 */
public class PartnerUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	/**
	 * A primitive long, unlike id, so it reads 0 until set and is never null.
	 */
	private long partnerId;
	private String userName;
	/**
	 * Starts FALSE, but the setter accepts null.
	 */
	private Boolean inheritedFlag = Boolean.FALSE;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public long getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(long partnerId) {
		this.partnerId = partnerId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Boolean getInheritedFlag() {
		return inheritedFlag;
	}

	public void setInheritedFlag(Boolean inheritedFlag) {
		this.inheritedFlag = inheritedFlag;
	}

}
