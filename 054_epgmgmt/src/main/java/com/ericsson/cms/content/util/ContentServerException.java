package com.ericsson.cms.content.util;

/**
 * A file operation on the content server's storage failed.
 */
public class ContentServerException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ContentServerException(String message)
	{
		super(message);
	}

	public ContentServerException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
