/*
 * Level and display text that every category message gives the validation view.
 */
package com.ericsson.cms.categorymgmt.client.validation;

public interface UICategoryMessage {
	public enum MessageLevel {
		INFO, WARNING, ERROR
	};

	MessageLevel getLevel();

	String formatMessage();
}
