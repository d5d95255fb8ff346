package com.sysavio.workflow.driver.timer;

public interface ITimerService extends com.sysavio.workflow.core.service.Service
{
}
