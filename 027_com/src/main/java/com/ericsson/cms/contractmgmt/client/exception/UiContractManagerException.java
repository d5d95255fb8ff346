/*
 * A checked exception, so callers must catch or declare it; its four constructors pass message and
 * cause straight to Exception and add no state.
 */
package com.ericsson.cms.contractmgmt.client.exception;

public class UiContractManagerException extends Exception
{
	private static final long serialVersionUID = 6486431569883725155L;

    public UiContractManagerException()
    {
        super();
    }

    public UiContractManagerException(String message)
    {
        super(message);
    }

    public UiContractManagerException(Throwable cause)
    {
        super(cause);
    }

    public UiContractManagerException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
