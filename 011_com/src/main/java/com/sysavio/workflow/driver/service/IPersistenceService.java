package com.sysavio.workflow.driver.service;

public interface IPersistenceService extends com.sysavio.workflow.core.service.Service
{
}
