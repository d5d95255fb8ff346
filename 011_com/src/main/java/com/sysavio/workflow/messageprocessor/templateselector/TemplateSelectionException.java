/*
 * Checked exception for a create message whose template could not be chosen. The four constructors
 * mirror those of Exception, with or without a message and a cause.
 */
package com.sysavio.workflow.messageprocessor.templateselector;

/**
 * No template could be selected for a create message.
 */
public class TemplateSelectionException extends Exception
{
	private static final long serialVersionUID = 1L;

	public TemplateSelectionException()
	{
	}

	public TemplateSelectionException( String message )
	{
		super( message );
	}

	public TemplateSelectionException( String message, Throwable cause )
	{
		super( message, cause );
	}

	public TemplateSelectionException( Throwable cause )
	{
		super( cause );
	}
}
