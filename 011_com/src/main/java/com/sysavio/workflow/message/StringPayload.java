/*
 * Payload whose content is a mutable string.
 */
package com.sysavio.workflow.message;

/**
 * A payload holding its content as a string.
 */
public class StringPayload implements IPayload {

	private static final long serialVersionUID = 1L;

	private String content;

	public StringPayload() {
		// Default content is the empty string, not null.
		this("");
	}

	public StringPayload(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		// Returns the content unchanged, null included.
		return content;
	}
}
