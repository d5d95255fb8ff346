/*
 * Plain serializable bean for one recorded usage value of a type, with its id and creation time;
 * all fields start null and only the setters fill them.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;
import java.util.Date;

/**
 * One recorded licence usage (encoded count) of a kind.
 */
public class LicenseUsageAudit implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String type;
	/**
	 * Held as a String, not a number; nothing here parses it.
	 */
	private String usage;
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

	public String getUsage() {
		return usage;
	}

	public void setUsage(String usage) {
		this.usage = usage;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

}
