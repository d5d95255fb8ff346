package com.sysavio.workflow.driver.template.event;

public class TemplateEvent extends com.sysavio.workflow.core.event.WorkflowEvent
{
}
