package com.sysavio.workflow.message;

/**
 * A generic message received over or sent to HTTP.
 */
public class HTTPMessage extends MessageImpl {

	private static final long serialVersionUID = 1L;

	public HTTPMessage(HTTPPayload payload) {
		super(payload);
	}

	public HTTPMessage(HTTPPayload payload, Object attachment) {
		super(payload, attachment);
	}

	@Override
	public HTTPPayload getPayload() {
		return (HTTPPayload) super.getPayload();
	}
}
