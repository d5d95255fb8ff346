package com.sysavio.workflow.driver.template;

public class TemplateLoaderService implements com.sysavio.workflow.driver.service.ITemplateLoaderService
{
}
