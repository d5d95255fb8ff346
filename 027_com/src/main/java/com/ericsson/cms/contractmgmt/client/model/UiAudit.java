/*
 * Holds one audit entry as plain fields sent over GWT RPC. Keys and codes are Long objects that
 * may be null, and all dates are Strings whose format is never parsed or checked here.
 * Constructors and setters store values as given, and getters return them unchanged.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

public class UiAudit implements IsSerializable  {
	private Long key;
	private String userName;
	private String auditMessage;
	private String createDate;
	private Long auditType;
	private String startDate;
	private String endDate;
	/**
	 * auditType and auditAction are separate Long codes, and nothing in this class limits their
	 * values.
	 */
	private Long auditAction;
	
	public UiAudit(){}
	
	/**
	 * Sets six fields but not startDate or endDate, which stay null until their setters run.
	 */
	public UiAudit(Long key, String userName, String auditMessage, String createDate, Long auditType, Long auditAction) {
		this.key = key;
		this.userName = userName;
		this.auditMessage = auditMessage;
		this.createDate = createDate;
		this.auditType = auditType;
		this.auditAction = auditAction;
	}
	/**
	 * Leaves every field except the key null.
	 */
	public UiAudit(Long key) {
		this.key = key;
	}

	public Long getKey() {
		return key;
	}

	public String getUserName() {
		return userName;
	}

	public String getAuditMessage() {
		return auditMessage;
	}

	public String getCreateDate() {
		return createDate;
	}

	public Long getAuditType() {
		return auditType;
	}

	public void setKey(Long key) {
		this.key = key;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setAuditMessage(String auditMessage) {
		this.auditMessage = auditMessage;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setAuditType(Long auditType) {
		this.auditType = auditType;
	}
	
	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public Long getAuditAction() {
		return auditAction;
	}

	public void setAuditAction(Long auditAction) {
		this.auditAction = auditAction;
	}	
}
