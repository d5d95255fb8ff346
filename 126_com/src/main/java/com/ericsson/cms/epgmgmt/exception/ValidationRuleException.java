/*
 * Unchecked exception for validation rule failures, built from a message alone or from a message
 * and its cause.
 */
package com.ericsson.cms.epgmgmt.exception;

public class ValidationRuleException extends RuntimeException {

	private static final long serialVersionUID = 3806860655332030743L;

	public ValidationRuleException(String message) {
        super(message);
    }
    
    public ValidationRuleException(String message, Throwable cause)
    {
      super(message, cause);
    }

}
