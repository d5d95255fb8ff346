package com.sysavio.workflow.driver.monitor;

public interface IStatistics
{
}
