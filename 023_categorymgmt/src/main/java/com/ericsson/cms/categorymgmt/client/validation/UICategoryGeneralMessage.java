/*
 * Holds a level and text for a category message, and formatMessage returns the text unchanged. The
 * one-argument constructor leaves the level null, so the validation view shows it without a level
 * style.
 */
package com.ericsson.cms.categorymgmt.client.validation;

public class UICategoryGeneralMessage implements UICategoryMessage {

	MessageLevel level;

	private String message;

	public UICategoryGeneralMessage(String message) {
		setMessage(message);
	}

	public UICategoryGeneralMessage(MessageLevel level, String message) {
		setLevel(level);

		setMessage(message);
	}

	@Override
	public MessageLevel getLevel() {
		return level;
	}

	public void setLevel(MessageLevel level) {
		this.level = level;
	}

	@Override
	public String formatMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
