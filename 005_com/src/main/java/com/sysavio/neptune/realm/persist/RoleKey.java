package com.sysavio.neptune.realm.persist;

import java.io.Serializable;

/**
 * Identifies a role by its internally assigned id; a key without id is not assigned yet.
 */
public class RoleKey implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Long id;

	public RoleKey(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public boolean isAssigned() {
		return id != null;
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof RoleKey)) {
			return false;
		}
		RoleKey other = (RoleKey) obj;
		return id != null && id.equals(other.id);
	}

	@Override
	public String toString() {
		return "RoleKey[" + id + "]";
	}
}
