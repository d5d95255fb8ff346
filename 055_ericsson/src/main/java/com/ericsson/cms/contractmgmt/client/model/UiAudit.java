/*
 * Holds one audit record as a GWT RPC-serializable bean with a key, user name, message, creation
 * date, audit type and audit action, plus a start and end date that only their setters fill. An
 * instance is built by one of three constructors and then read or changed field by field. Nothing
 * validates or links the values.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;

/**
 * Ui Audit element
 * 
 */
public class UiAudit implements IsSerializable {

	private Long key;
	private String userName;
	private String auditMessage;
	private Date createDate;
	private Long auditType;
	
	/**
	 * No constructor sets these two dates, so they stay null until setStartDate or setEndDate is
	 * called.
	 */
	private Date startDate;
	private Date endDate;
	private Long auditAction;

	public UiAudit(Long key, String userName, String auditMessage, Date createDate, Long auditType, Long auditAction) {
		super();
		this.key = key;
		this.userName = userName;
		this.auditMessage = auditMessage;
		this.createDate = createDate;
		this.auditType = auditType;
		this.auditAction = auditAction;

	}

	public UiAudit(Long key) {
		super();
		this.key = key;
	}

	/**
	 * GWT RPC needs a no-argument constructor to rebuild the object on the receiving side; every
	 * field stays null here.
	 */
	public UiAudit() {
		super();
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

	public Date getCreateDate() {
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

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public void setAuditType(Long auditType) {
		this.auditType = auditType;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Long getAuditAction() {
		return auditAction;
	}

	public void setAuditAction(Long auditAction) {
		this.auditAction = auditAction;
	}

}
