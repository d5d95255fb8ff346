package com.sysavio.workflow.resourcemanager;

/**
 * Reading or writing resource manager data in the database failed.
 */
public class DataOperationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public DataOperationException( String message )
	{
		super( message );
	}

	public DataOperationException( String message, Throwable cause )
	{
		super( message, cause );
	}
}
