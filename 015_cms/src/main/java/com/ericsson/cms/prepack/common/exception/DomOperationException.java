/*
 * Unchecked exception whose four constructors pass an optional message and cause straight to
 * RuntimeException, so neither throwers nor callers need to declare it.
 */
package com.ericsson.cms.prepack.common.exception;

public class DomOperationException extends RuntimeException {

    private static final long serialVersionUID = -8499877464861804245L;

    public DomOperationException() {
        super();
    }

    public DomOperationException(final String msg) {
        super(msg);
    }

    public DomOperationException(final Throwable cause) {
        super(cause);
    }

    public DomOperationException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
