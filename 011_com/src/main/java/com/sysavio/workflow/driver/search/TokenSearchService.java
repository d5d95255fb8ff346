package com.sysavio.workflow.driver.search;

public class TokenSearchService implements com.sysavio.workflow.driver.service.ITokenSearchService
{
}
