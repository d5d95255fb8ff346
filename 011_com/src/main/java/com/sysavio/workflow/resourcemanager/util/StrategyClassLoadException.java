package com.sysavio.workflow.resourcemanager.util;

/**
 * A heartbeat, initialisation or allocation strategy class could not be loaded.
 */
public class StrategyClassLoadException extends Exception
{
	private static final long serialVersionUID = 1L;

	public StrategyClassLoadException( String message )
	{
		super( message );
	}

	public StrategyClassLoadException( String message, Throwable cause )
	{
		super( message, cause );
	}
}
