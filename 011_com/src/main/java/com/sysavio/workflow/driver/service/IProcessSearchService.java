package com.sysavio.workflow.driver.service;

public interface IProcessSearchService extends com.sysavio.workflow.core.service.Service
{
}
