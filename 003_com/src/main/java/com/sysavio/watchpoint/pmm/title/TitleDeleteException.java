package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.core.PMMRuntimeException;

/**
 * A title could not be deleted; the error code says why (e.g. OFFER_TITLE, SITE_TITLE).
 */
public class TitleDeleteException extends PMMRuntimeException {

	private static final long serialVersionUID = 1L;

	public TitleDeleteException(String errorCode, String message) {
		super(errorCode, message, null);
	}

	public TitleDeleteException(String message, Throwable cause) {
		super(message, cause);
	}

	public TitleDeleteException(String errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}
}
