package com.sysavio.workflow.driver.internal;

public class HibernatePersistenceService implements com.sysavio.workflow.driver.service.IPersistenceService
{
}
