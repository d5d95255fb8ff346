package com.sysavio.workflow.resourcemanager;

import java.util.ArrayList;
import java.util.List;

/**
 * A resource failed the resource manager's business rules; it carries the codes of the rules
 * broken (e.g. "VR-100").
 */
public class ValidationException extends Exception
{
	private static final long serialVersionUID = 1L;

	private List<String> errorCodes = new ArrayList<String>();

	public ValidationException()
	{
	}

	public List<String> getErrorCodes()
	{
		return errorCodes;
	}

	public void setErrorCodes( List<String> errorCodes )
	{
		this.errorCodes = ( errorCodes != null ) ? errorCodes : new ArrayList<String>();
	}

	public void addErrorCode( String errorCode )
	{
		errorCodes.add( errorCode );
	}

	@Override
	public String getMessage()
	{
		return "Validation failed: " + errorCodes;
	}
}
