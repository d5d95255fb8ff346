/*
 * Adds to the message type held by DistributedTitleMessage an operation code, a context id and the
 * container itself, all final and set only in the constructor.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.entities.IContainer;

/**
 * Title topic message: a container (partner) of the container cache changed.
 */
public class ContainerCacheMessage extends DistributedTitleMessage {

	private static final long serialVersionUID = 1L;

	private final int operation;
	private final long contextId;
	/**
	 * Serialization writes the container along with the message, so its runtime class must be
	 * serializable too.
	 */
	private final IContainer container;

	public ContainerCacheMessage(int messageType, int operation, long contextId, IContainer container) {
		super(messageType);
		this.operation = operation;
		this.contextId = contextId;
		this.container = container;
	}

	public int getOperation() {
		return operation;
	}

	public long getContextId() {
		return contextId;
	}

	public IContainer getContainer() {
		return container;
	}
}
