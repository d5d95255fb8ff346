package com.sysavio.workflow.messageprocessor.templateselector;

import com.sysavio.workflow.message.WorkflowMessage;

import java.util.List;

/**
 * Chooses the templates a create message starts (one work order per selection).
 */
public interface ITemplateSelector
{
	/**
	 * @return the selections (template key and variables); null when selection failed
	 */
	List<SelectorOutput> selectTemplates( WorkflowMessage message ) throws TemplateSelectionException;
}
