package com.sysavio.workflow.messageprocessor.templateselector;

public interface ITemplateSelector
{
}
