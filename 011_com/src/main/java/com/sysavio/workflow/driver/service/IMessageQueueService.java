package com.sysavio.workflow.driver.service;

public interface IMessageQueueService extends com.sysavio.workflow.core.service.Service
{
}
