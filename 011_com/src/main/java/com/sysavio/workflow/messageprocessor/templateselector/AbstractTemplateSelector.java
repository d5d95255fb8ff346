package com.sysavio.workflow.messageprocessor.templateselector;

public abstract class AbstractTemplateSelector implements ITemplateSelector
{
}
