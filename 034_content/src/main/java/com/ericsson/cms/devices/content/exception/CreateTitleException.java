/*
 * An unchecked exception with the four standard RuntimeException constructors, each passing its
 * arguments straight to the superclass.
 */
package com.ericsson.cms.devices.content.exception;

public class CreateTitleException extends RuntimeException {

	private static final long serialVersionUID = -3252681590600640901L;

	public CreateTitleException() {
		super();
	}

	public CreateTitleException(String arg0) {
		super(arg0);
	}

	public CreateTitleException(Throwable arg0) {
		super(arg0);
	}

	public CreateTitleException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

}
