package com.ericsson.cms.epgmgmt.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Failure of a dispatched action; sent back to the client in place of the action's result.
 */
public class DispatchException extends Exception implements IsSerializable
{
    private static final long serialVersionUID = 1L;

    public DispatchException()
    {
    }

    public DispatchException(String message)
    {
        super(message);
    }

    public DispatchException(Throwable cause)
    {
        super(cause);
    }

    public DispatchException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
