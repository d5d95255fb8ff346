package com.sysavio.workflow.log.loggers;

public interface IWorkflowLogger
{
}
