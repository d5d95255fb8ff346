package com.ericsson.cms.common.action.entity;

/**
 * Unchecked, so action handlers can throw it without declaring it; it supports the four standard
 * RuntimeException constructor forms.
 */
public class CommonActionHandlerException extends RuntimeException {

	private static final long serialVersionUID = -2654900713921655455L;

	/**
	 * Creates a new instance of <code>CommonActionHandlerException</code> without detail message.
	 */
	public CommonActionHandlerException() {
		// default constructor
	}

	/**
	 * Constructs an instance of <code>CommonActionHandlerException</code> with the specified
	 * detail message.
	 * 
	 * @param msg
	 *            the detail message.
	 */
	public CommonActionHandlerException(String msg) {
		super(msg);
	}

	/**
	 * Constructs an instance of <code>CommonActionHandlerException</code> with the specified
	 * cause.
	 * 
	 * @param cause
	 *            the cause exception.
	 */
	public CommonActionHandlerException(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructs an instance of <code>CommonActionHandlerException</code> with the specified
	 * cause.
	 * 
	 * @param msg
	 *            the detail message
	 * 
	 * @param cause
	 *            the cause exception.
	 */
	public CommonActionHandlerException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
