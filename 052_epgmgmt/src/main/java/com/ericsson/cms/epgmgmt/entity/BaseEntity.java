package com.ericsson.cms.epgmgmt.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Common columns of the EPG manager's entities: when a row was created, when and by whom it was
 * last changed. The managers set them before persist/merge; a row persisted without a creation date
 * (e.g. an activity log entry, which the log search finds by it) gets the time of its persist.
 */
@MappedSuperclass
public abstract class BaseEntity implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "CREATE_DATE")
	protected Date createdDate;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "UPDATE_DATE")
	protected Date updateDate;

	@Column(name = "UPDATED_BY")
	protected String updatedBy;

	@PrePersist
	protected void createdNow() {
		if (createdDate == null) {
			createdDate = new Date();
		}
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public String getUpdatedBy() {
		return updatedBy;
	}

	public void setUpdatedBy(String updatedBy) {
		this.updatedBy = updatedBy;
	}

	/** A shallow copy: the copy shares the collections and referenced entities of this one. */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public String toString() {
		return "createdDate=" + createdDate + ", updateDate=" + updateDate + ", updatedBy=" + updatedBy;
	}
}
