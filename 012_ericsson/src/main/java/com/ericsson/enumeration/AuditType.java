package com.ericsson.enumeration;

/**
 * The kind of object an audit entry is about; its value is stored in the audit table.
 */
public enum AuditType {
	COPYRIGHT(10L), CONTRACT(20L), DEAL(30L), LICENSE(40L);

	private final Long value;

	private AuditType(Long value) {
		this.value = value;
	}

	public Long getValue() {
		return value;
	}
}
