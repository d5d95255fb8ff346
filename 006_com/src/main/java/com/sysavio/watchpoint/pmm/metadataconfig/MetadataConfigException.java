package com.sysavio.watchpoint.pmm.metadataconfig;

/**
 * The ratings, genres, studios, products, app types or content advisories configuration could
 * not be read or changed.
 */
public class MetadataConfigException extends Exception
{
	private static final long serialVersionUID = 1L;

	public MetadataConfigException(String message)
	{
		super(message);
	}

	public MetadataConfigException(Throwable cause)
	{
		super(cause);
	}
}
