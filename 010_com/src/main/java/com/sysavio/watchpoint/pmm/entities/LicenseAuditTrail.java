/*
 * Plain serializable bean for one stored hash string of an audit type, with its id and creation
 * time; every field starts null and only the setters fill it.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;
import java.util.Date;

/**
 * The tamper trail (hash) of the licence usage audit of a kind.
 */
public class LicenseAuditTrail implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String type;
	/**
	 * Stored as given; nothing here computes or checks it.
	 */
	private String hash;
	private Date createDate;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

}
