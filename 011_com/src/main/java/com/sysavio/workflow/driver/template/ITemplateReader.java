package com.sysavio.workflow.driver.template;

public interface ITemplateReader
{
}
