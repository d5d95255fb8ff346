package com.sysavio.workflow.driver.template.event;

import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.event.WorkflowEvent;

import java.io.File;

/**
 * A template file was read from the watched folder (the template is null when it failed).
 */
public class TemplateEvent extends WorkflowEvent
{
	private static final long serialVersionUID = 1L;

	private final File file;
	private final transient WorkflowTemplate template;
	private final TemplateEvents type;

	public TemplateEvent( File file, WorkflowTemplate template, TemplateEvents type )
	{
		super( file );
		this.file = file;
		this.template = template;
		this.type = type;
	}

	public File getFile()
	{
		return file;
	}

	public WorkflowTemplate getTemplate()
	{
		return template;
	}

	public TemplateEvents getType()
	{
		return type;
	}
}
