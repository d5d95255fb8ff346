package com.sysavio.workflow.log.events;

public class LogEventWrapper
{
}
