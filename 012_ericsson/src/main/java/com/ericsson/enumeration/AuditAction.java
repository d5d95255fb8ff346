package com.ericsson.enumeration;

/**
 * The action an audit entry records; the values are those the audit screen shows
 * (AuditActionEnum).
 */
public enum AuditAction {
	CREATE(10L), DELETE(20L), DELETE_CASCADE(30L), UPDATE(40L);

	private final Long value;

	private AuditAction(Long value) {
		this.value = value;
	}

	public Long getValue() {
		return value;
	}
}
