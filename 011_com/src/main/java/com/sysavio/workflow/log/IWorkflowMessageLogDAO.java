package com.sysavio.workflow.log;

import com.sysavio.workflow.log.entities.WorkflowMessageLog;
import com.ericsson.cms.epgmgmt.rule.search.SortingOrder;

import java.util.List;

/**
 * DAO for WorkflowMessageLog entities.
 */
public interface IWorkflowMessageLogDAO {
	/**
	 * Find the list of messages logged for the history (jBPM) task (jBPM node log).
	 * 
	 * @param jbpmNodeLogID jBPM node log id.
	 * @param numRecords number of records to return.
	 * @param startingRecordNum index of the first record to return.
	 * @param sortColumn sorting column. 
	 * @param sortOrder sorting order.
	 * @return the list of messages logged for the jBPM node log.
	 */
	List<WorkflowMessageLog> findByJBPMNodeLogID(long jbpmNodeLogID,
			int numRecords, int startingRecordNum, String sortColumn, SortingOrder sortOrder);
	
	/**
	 * Returns the count of number or messages logged for the jBPM node log.
	 * 
	 * @param jbpmNodeLogID jBPM node log id.
	 * @return the count of number or messages logged for the jBPM node log.
	 */
	int countByJBPMNodeLogID(long jbpmNodeLogID);
	
	/**
	 * Find the list of messages logged for the current task (workflow node log).
	 * 
	 * @param workflowNodeLogID workflow node log id.
	 * @param numRecords number of records to return.
	 * @param startingRecordNum index of the first record to return.
	 * @param sortColumn sorting column. 
	 * @param sortOrder sorting order.
	 * @return the list of messages logged for the workflow node log.
	 */
	List<WorkflowMessageLog> findByWorkflowNodeLogID(long workflowNodeLogID,
			int numRecords, int startingRecordNum, String sortColumn, SortingOrder sortOrder);
	
	/**
	 * Returns the count of number or messages logged for the workflow node log.
	 * 
	 * @param workflowNodeLogID workflow node log id.
	 * @return the count of number or messages logged for the workflow node log.
	 */
	int countByWorkflowNodeLogID(long workflowNodeLogID);
}
