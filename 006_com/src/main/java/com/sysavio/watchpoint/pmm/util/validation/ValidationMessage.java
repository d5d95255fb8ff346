package com.sysavio.watchpoint.pmm.util.validation;

import java.io.Serializable;

/** One reason an entity was refused: its code and its text. */
public class ValidationMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String code;
	private final String message;

	public ValidationMessage(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return code + ": " + message;
	}
}
