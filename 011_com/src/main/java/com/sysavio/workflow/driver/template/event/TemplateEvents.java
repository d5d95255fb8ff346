package com.sysavio.workflow.driver.template.event;

public enum TemplateEvents
{
}
