package com.sysavio.neptune.realm.persist;

import java.io.Serializable;

/**
 * Identifies a user by its internally assigned id; a key without id is not assigned yet.
 */
public class UserKey implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Long id;

	public UserKey(Long id) {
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
		if (!(obj instanceof UserKey)) {
			return false;
		}
		UserKey other = (UserKey) obj;
		return id != null && id.equals(other.id);
	}

	@Override
	public String toString() {
		return "UserKey[" + id + "]";
	}
}
