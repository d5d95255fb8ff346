package com.sysavio.workflow.driver;

/**
 * The engine driver could not act on a process instance.
 */
public class DriverException extends Exception
{
	private static final long serialVersionUID = 1L;

	public DriverException( String message )
	{
		super( message );
	}

	public DriverException( String message, Throwable cause )
	{
		super( message, cause );
	}

	public DriverException( Throwable cause )
	{
		super( cause );
	}
}
