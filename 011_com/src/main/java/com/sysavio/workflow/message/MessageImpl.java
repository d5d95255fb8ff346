/*
 * Generic message holding a payload and an optional attachment, both fixed at construction.
 */
package com.sysavio.workflow.message;

/**
 * Default generic message.
 */
public class MessageImpl implements IMessage {

	private static final long serialVersionUID = 1L;

	private IPayload payload;

	private Object attachment;

	public MessageImpl(IPayload payload) {
		this(payload, null);
	}

	public MessageImpl(IPayload payload, Object attachment) {
		this.payload = payload;
		this.attachment = attachment;
	}

	public IPayload getPayload() {
		return payload;
	}

	public Object getAttachment() {
		return attachment;
	}

	@Override
	public String toString() {
		// Prints the payload content, or null when there is no payload.
		return payload == null ? null : payload.getContent();
	}
}
