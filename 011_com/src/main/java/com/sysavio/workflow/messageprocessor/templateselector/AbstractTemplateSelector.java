package com.sysavio.workflow.messageprocessor.templateselector;

import com.sysavio.workflow.message.WorkflowMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of template selectors: gives them the parameters of the create message as template
 * variables.
 */
public abstract class AbstractTemplateSelector implements ITemplateSelector
{
	/**
	 * @return the message's parameters (name to value), as variables for the new work order
	 */
	protected Map<String, Object> getAllParamsFromMessage( WorkflowMessage message )
	{
		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, String> values = message.getParameters();
		if( values != null )
		{
			params.putAll( values );
		}
		return params;
	}
}
