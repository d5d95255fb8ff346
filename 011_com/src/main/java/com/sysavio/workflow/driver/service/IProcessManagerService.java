package com.sysavio.workflow.driver.service;

public interface IProcessManagerService extends com.sysavio.workflow.core.service.Service
{
}
