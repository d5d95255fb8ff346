package com.sysavio.workflow.message;

/**
 * The payload of a message carried over HTTP: the body text.
 */
public class HTTPPayload extends StringPayload {

	private static final long serialVersionUID = 1L;

	public HTTPPayload() {
		super();
	}

	public HTTPPayload(String content) {
		super(content);
	}
}
