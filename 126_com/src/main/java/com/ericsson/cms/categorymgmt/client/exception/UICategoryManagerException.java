package com.ericsson.cms.categorymgmt.client.exception;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A category request failed on the server; the message says why.
 */
public class UICategoryManagerException extends Exception implements IsSerializable {

    private static final long serialVersionUID = 1L;

    public UICategoryManagerException() {
    }

    public UICategoryManagerException(String message) {
        super(message);
    }

    /** Takes the message of the server's exception (the exception itself does not travel). */
    public UICategoryManagerException(Throwable cause) {
        super(cause == null ? null : cause.getMessage());
    }
}
