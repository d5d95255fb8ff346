package com.ericsson.cms.customrules.normalization.title.statemachine;

/**
 * This exception is used for errors related to processing of state machine XML files
 * or obtaining a state machine through the StateMachineLoader class
 *
 */
public class StateMachineException extends RuntimeException {

	/**
	 * Fixed value so serialized forms stay compatible across builds.
	 */
	private static final long serialVersionUID = -8530471569872583885L;

	public StateMachineException() {
	}

	/**
	 * Constructor
	 * 
	 * @param message
	 *            See RuntimeException
	 */
	public StateMachineException(String message) {
		super(message);
	}

	/**
	 * Constructor
	 * 
	 * @param cause
	 *            See RuntimeException
	 */
	public StateMachineException(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructor
	 * 
	 * @param message
	 *            See RuntimeException
	 * @param cause
	 *            See RuntimeException
	 */
	public StateMachineException(String message, Throwable cause) {
		super(message, cause);
	}
}
