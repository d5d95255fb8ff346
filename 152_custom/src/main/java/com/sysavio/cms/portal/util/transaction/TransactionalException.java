package com.sysavio.cms.portal.util.transaction;

/**
 * Thrown by a @Transactional call whose transaction was rolled back because of a checked exception
 * (unchecked ones reach the caller as they are): the cause is that exception.
 */
public class TransactionalException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public TransactionalException(Throwable cause) {
        super(cause);
    }
}
