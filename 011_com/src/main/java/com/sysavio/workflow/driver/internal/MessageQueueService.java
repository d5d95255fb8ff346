package com.sysavio.workflow.driver.internal;

public class MessageQueueService implements com.sysavio.workflow.driver.service.IMessageQueueService
{
}
