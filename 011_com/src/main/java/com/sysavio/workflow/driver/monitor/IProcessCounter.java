package com.sysavio.workflow.driver.monitor;

public interface IProcessCounter
{
}
