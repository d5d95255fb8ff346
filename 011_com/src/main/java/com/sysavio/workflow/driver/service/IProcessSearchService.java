/*
 * Declares one lookup: a list of stored process instances matching the given search criteria.
 */
package com.sysavio.workflow.driver.service;

import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.core.service.Service;
import com.ericsson.cms.epgmgmt.rule.search.SearchCriteria;

import java.util.List;

/**
 * Finds stored process instances by search criteria.
 */
public interface IProcessSearchService extends Service
{
	List<WorkflowProcess> search( SearchCriteria criteria );
}
