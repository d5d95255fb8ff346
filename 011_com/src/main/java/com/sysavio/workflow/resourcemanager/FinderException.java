package com.sysavio.workflow.resourcemanager;

/**
 * A resource, group or type asked for is not known to the resource manager.
 */
public class FinderException extends Exception
{
	private static final long serialVersionUID = 1L;

	public FinderException( String message )
	{
		super( message );
	}

	public FinderException( String message, Throwable cause )
	{
		super( message, cause );
	}
}
