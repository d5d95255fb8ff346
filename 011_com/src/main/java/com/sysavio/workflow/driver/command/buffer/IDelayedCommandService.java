package com.sysavio.workflow.driver.command.buffer;

public interface IDelayedCommandService extends com.sysavio.workflow.core.service.Service
{
}
