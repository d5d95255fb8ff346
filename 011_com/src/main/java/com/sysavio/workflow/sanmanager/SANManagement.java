package com.sysavio.workflow.sanmanager;

public interface SANManagement extends com.sysavio.workflow.core.service.Service
{
}
