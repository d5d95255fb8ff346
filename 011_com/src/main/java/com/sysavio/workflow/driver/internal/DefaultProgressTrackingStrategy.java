package com.sysavio.workflow.driver.internal;

public class DefaultProgressTrackingStrategy implements com.sysavio.workflow.driver.service.IProgressTrackingStrategy
{
}
