package com.sysavio.workflow.driver.search;

public class SearchService implements com.sysavio.workflow.driver.service.IProcessSearchService
{
}
