/*
 * Unchecked exception from the plug-in framework, which IEPGPluginManager declares when EPG
 * metadata cannot be retrieved; it takes a message and an optional cause.
 */
package com.ericsson.cms.epgmgmt.exception;

public class PluginFrameworkException extends RuntimeException
{
	private static final long serialVersionUID = 2056918741350229481L;

	public PluginFrameworkException(String message, Throwable cause)
    {
        super(message, cause);
    }
    
    public PluginFrameworkException(String message)
    {
        super(message);
    }
}
