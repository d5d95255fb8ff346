package com.sysavio.workflow.messageprocessor.templateselector;

import java.util.HashMap;
import java.util.Map;

/**
 * One template selected for a create message: the selection key of the template and the
 * variables the work order starts with.
 */
public class SelectorOutput
{
	private String selectionKey;
	private Map<String, Object> templateVariables = new HashMap<String, Object>();

	public String getSelectionKey()
	{
		return selectionKey;
	}

	public void setSelectionKey( String selectionKey )
	{
		this.selectionKey = selectionKey;
	}

	public Map<String, Object> getTemplateVariables()
	{
		return templateVariables;
	}

	public void setTemplateVariables( Map<String, Object> templateVariables )
	{
		this.templateVariables = ( templateVariables != null ) ? templateVariables : new HashMap<String, Object>();
	}

	@Override
	public String toString()
	{
		return selectionKey + " " + templateVariables;
	}
}
