package com.ericsson.cms.action.client.routing;

/**
 * Raised by the routers when an adaptor reply cannot be used, e.g. it holds no WFSMessage element.
 */
public class OperationException extends Exception {

    private static final long serialVersionUID = 1L;

    public OperationException(String message) {
        super(message);
    }
}
