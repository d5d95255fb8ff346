package com.sysavio.workflow.log.entities;

public class WorkflowMessageLog
{
}
