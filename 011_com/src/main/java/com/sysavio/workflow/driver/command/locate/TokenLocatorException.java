package com.sysavio.workflow.driver.command.locate;

/**
 * No token could be found for the request key of a command.
 */
public class TokenLocatorException extends Exception
{
	private static final long serialVersionUID = 1L;

	public TokenLocatorException( String message )
	{
		super( message );
	}

	public TokenLocatorException( String message, Throwable cause )
	{
		super( message, cause );
	}
}
