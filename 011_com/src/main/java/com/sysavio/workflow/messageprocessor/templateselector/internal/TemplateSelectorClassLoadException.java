package com.sysavio.workflow.messageprocessor.templateselector.internal;

import com.sysavio.workflow.messageprocessor.templateselector.TemplateSelectionException;

/**
 * Thrown if a dynamic template selector cannot be loaded.
 */
public class TemplateSelectorClassLoadException extends TemplateSelectionException
{
	/**
	 * Fixed serial version so serialized instances stay compatible while the class shape is
	 * unchanged.
	 */
	private static final long serialVersionUID = -4192409537289137861L;

	/**
	 Parameterless Constructor
	 **/
	public TemplateSelectorClassLoadException () {}

	/**
	 Constructor that accepts a message
	 @param message
	 **/
	public TemplateSelectorClassLoadException (String message)
	{
	   // All constructors delegate to TemplateSelectionException, so callers catching that type
	   // also catch this one.
	   super (message);
	}

	/**
	 Constructor that accepts a message and a cause
	 @param message
	 @param cause
	 **/
	public TemplateSelectorClassLoadException (String message, Throwable cause)
	{
	   super (message, cause);
	}

	/**
	 Constructor that accepts a cause
	 @param cause
	 **/
	public TemplateSelectorClassLoadException (Throwable cause)
	{
	   super (cause);
	}
}
