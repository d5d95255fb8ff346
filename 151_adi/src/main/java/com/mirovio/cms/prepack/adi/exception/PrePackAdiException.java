package com.mirovio.cms.prepack.adi.exception;

/**
 * The Class PrePackAdiException.
 */
public class PrePackAdiException extends RuntimeException {

	private static final long serialVersionUID = -2346593370858015075L;

	/**
	 * Instantiates a new prepack adi exception.
	 *
	 * @param message
	 *            the message.
	 */
	public PrePackAdiException(String message) {
		super(message);
	}

	/**
	 * Instantiates a new prepack adi exception.
	 *
	 * @param cause
	 *            the cause.
	 */
	public PrePackAdiException(Throwable cause) {
		super(cause);
	}

	/**
	 * Instantiates a new prepack adi exception.
	 *
	 * @param message
	 *            the message.
	 * @param cause
	 *            the cause.
	 */
	public PrePackAdiException(String message, Throwable cause) {
		super(message, cause);
	}

}
