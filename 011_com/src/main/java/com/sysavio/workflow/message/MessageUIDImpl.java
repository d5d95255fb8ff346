package com.sysavio.workflow.message;

/**
 * A message UID. Two UIDs are equal when their UID strings are equal, whatever their names, so a
 * UID read from a message finds the configuration registered for it.
 */
public class MessageUIDImpl implements IMessageUID {

	private static final long serialVersionUID = 1L;

	private final String uid;

	private final String name;

	public MessageUIDImpl(String uid) {
		this(uid, null);
	}

	/**
	 * @param uid the message UID
	 * @param name the name the message is registered under; a named UID is an outgoing message
	 */
	public MessageUIDImpl(String uid, String name) {
		this.uid = uid;
		this.name = name;
	}

	public String getUID() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public boolean isMessageOutgoing() {
		return name != null;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof IMessageUID)) {
			return false;
		}
		String other = ((IMessageUID) o).getUID();
		return uid == null ? other == null : uid.equals(other);
	}

	@Override
	public int hashCode() {
		return uid == null ? 0 : uid.hashCode();
	}

	@Override
	public String toString() {
		return uid;
	}
}
