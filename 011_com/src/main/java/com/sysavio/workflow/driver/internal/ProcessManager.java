package com.sysavio.workflow.driver.internal;

public class ProcessManager implements com.sysavio.workflow.driver.service.IProcessManagerService
{
}
