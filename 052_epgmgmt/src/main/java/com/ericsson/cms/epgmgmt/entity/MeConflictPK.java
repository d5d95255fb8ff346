/*
 * Composite embeddable key of ME_CONFLICT made of task id, partner id and entity id. equals and
 * hashCode cover all three fields through the commons-lang builders, so keys built separately with
 * the same values find the same row or map entry.
 */
package com.ericsson.cms.epgmgmt.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Key of an ME_CONFLICT row: one conflicted entity of one enhancement task of a partner.
 */
@Embeddable
public class MeConflictPK implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "TASK_ID")
	private Long taskId;

	@Column(name = "PARTNER_ID")
	private Long partnerId;

	@Column(name = "ENTITY_ID")
	private String entityId;

	public Long getTaskId() {
		return taskId;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}

	public Long getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(Long partnerId) {
		this.partnerId = partnerId;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	@Override
	public boolean equals(Object o) {
		// Null and other types are never equal; subclass instances pass the instanceof check.
		if (!(o instanceof MeConflictPK)) {
			return false;
		}
		MeConflictPK other = (MeConflictPK) o;
		return new EqualsBuilder().append(taskId, other.taskId).append(partnerId, other.partnerId)
				.append(entityId, other.entityId).isEquals();
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals. The fields are mutable, so a key changed after it
		// went into a hash map or set can no longer be found there.
		return new HashCodeBuilder().append(taskId).append(partnerId).append(entityId).toHashCode();
	}
}
