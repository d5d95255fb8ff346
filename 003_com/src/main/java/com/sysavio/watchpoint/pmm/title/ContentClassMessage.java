/*
 * Carries a content class id and a delete flag beside the message type, the same pair that
 * IContentClassService.updateContentClassCache takes.
 */
package com.sysavio.watchpoint.pmm.title;

/**
 * Title topic message: a content class changed or was deleted.
 */
public class ContentClassMessage extends DistributedTitleMessage {

	private static final long serialVersionUID = 1L;

	private final long contentClassId;
	private final boolean delete;

	public ContentClassMessage(int messageType, long contentClassId, boolean delete) {
		super(messageType);
		this.contentClassId = contentClassId;
		this.delete = delete;
	}

	public long getContentClassId() {
		return contentClassId;
	}

	public boolean isDelete() {
		return delete;
	}
}
