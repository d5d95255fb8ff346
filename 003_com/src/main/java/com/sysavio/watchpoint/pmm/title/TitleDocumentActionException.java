package com.sysavio.watchpoint.pmm.title;

import java.util.ArrayList;
import java.util.List;

/**
 * A title could not be turned into a document or back; carries an error code and the parameters
 * of its message.
 */
public class TitleDocumentActionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String errorCode;
	private final List<String> parameters = new ArrayList<String>();

	public TitleDocumentActionException(String errorCode, Throwable cause) {
		super(errorCode, cause);
		this.errorCode = errorCode;
	}

	public TitleDocumentActionException(String errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public List<String> getParameters() {
		return parameters;
	}
}
