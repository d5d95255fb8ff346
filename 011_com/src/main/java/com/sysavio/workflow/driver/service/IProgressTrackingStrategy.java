package com.sysavio.workflow.driver.service;

public interface IProgressTrackingStrategy extends com.sysavio.workflow.core.service.Service
{
}
