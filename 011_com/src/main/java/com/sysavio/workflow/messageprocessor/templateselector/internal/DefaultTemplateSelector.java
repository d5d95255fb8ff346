package com.sysavio.workflow.messageprocessor.templateselector.internal;

import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.messageprocessor.templateselector.AbstractTemplateSelector;
import com.sysavio.workflow.messageprocessor.templateselector.SelectorOutput;
import com.sysavio.workflow.messageprocessor.templateselector.TemplateSelectionException;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is the default template for handling DynamicWorkflows.  It is used if none
 * is specified
 *
 */

public class DefaultTemplateSelector extends AbstractTemplateSelector
{
	/**
	 * This selector does minimal work.  It just looks for one template in the 
	 * database with and id matching the messages id (uid) and then assigns
	 * the parameters of the message as template variables.
	 * @param message 
	 * @return 
	 * @throws TemplateSelectionException 
	 */
	public List<SelectorOutput> selectTemplates (final WorkflowMessage message)
	  throws TemplateSelectionException
	{
		// Always returns a list of exactly one output, keyed by the message's UID.
		SelectorOutput so = new SelectorOutput ();
		
		// Throws if the message has no MessageUID, since getUID is called on it directly.
		so.setSelectionKey(message.getMessageUID().getUID());
		so.setTemplateVariables(getAllParamsFromMessage(message));
		
		ArrayList<SelectorOutput> soList = new ArrayList<SelectorOutput> ();
		
		soList.add(so);
		
		return soList;
	}
}
