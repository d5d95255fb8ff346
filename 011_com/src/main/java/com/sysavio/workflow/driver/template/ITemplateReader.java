package com.sysavio.workflow.driver.template;

import com.sysavio.workflow.core.WorkflowTemplate;

/**
 * Reads one workflow template (jPDL) from its source.
 */
public interface ITemplateReader
{
	/** @throws TemplateReaderException when the template cannot be read */
	WorkflowTemplate read();
}
