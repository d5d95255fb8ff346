package com.sysavio.workflow.driver.timer;

public class TimerManager implements ITimerService
{
}
