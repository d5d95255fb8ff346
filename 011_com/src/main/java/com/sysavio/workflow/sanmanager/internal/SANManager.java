package com.sysavio.workflow.sanmanager.internal;

public class SANManager implements com.sysavio.workflow.sanmanager.SANManagement
{
}
