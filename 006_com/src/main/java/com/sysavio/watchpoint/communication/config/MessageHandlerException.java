package com.sysavio.watchpoint.communication.config;

/**
 * A message handler could not do what the message asks; the error code goes into the NACK.
 */
public class MessageHandlerException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final String errorCode;

	public MessageHandlerException( String errorCode, String message )
	{
		super( message );
		this.errorCode = errorCode;
	}

	public MessageHandlerException( String errorCode, String message, Throwable cause )
	{
		super( message, cause );
		this.errorCode = errorCode;
	}

	public String getErrorCode()
	{
		return errorCode;
	}
}
