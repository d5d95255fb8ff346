package com.sysavio.workflow.driver.service;

public interface ITemplateLoaderService extends com.sysavio.workflow.core.service.Service
{
}
