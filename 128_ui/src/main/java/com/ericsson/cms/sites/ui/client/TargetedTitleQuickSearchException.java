/*
 * A NeptuneException subclass with no state of its own; both constructors just forward to the
 * matching parent constructor, with or without a message.
 */
package com.ericsson.cms.sites.ui.client;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

public class TargetedTitleQuickSearchException extends NeptuneException {

	/**
	 * Added for serialization
	 */
	private static final long serialVersionUID = 1L;
	
	public TargetedTitleQuickSearchException() {
		super();
	}
	
	public TargetedTitleQuickSearchException(String message) {
		super(message);
	}

}
