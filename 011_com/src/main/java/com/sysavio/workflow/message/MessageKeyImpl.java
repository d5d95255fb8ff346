/*
 * Message key compared and hashed by its key string, which toString also returns.
 */
package com.sysavio.workflow.message;

/**
 * A message key; equal keys have equal key strings.
 */
public class MessageKeyImpl implements IMessageKey {

	private static final long serialVersionUID = 1L;

	private final String key;

	public MessageKeyImpl(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Any IMessageKey with the same key string is equal, not only this class; two null keys
		// are equal too.
		if (!(o instanceof IMessageKey)) {
			return false;
		}
		String other = ((IMessageKey) o).getKey();
		return key == null ? other == null : key.equals(other);
	}

	@Override
	public int hashCode() {
		return key == null ? 0 : key.hashCode();
	}

	@Override
	public String toString() {
		return key;
	}
}
