package com.sysavio.workflow.driver.service;

public interface ITokenSearchService extends com.sysavio.workflow.core.service.Service
{
}
