/*
 * Declares what a work order scheduler client must supply: names, entities keyed by id, parameter
 * nodes for filtering and mapping, per-entity mapping values and execution contexts.
 */
package com.ericsson.cms.scheduler;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface IWOSchedulerClient {
	
	public String getName();	
	public String getDisplayName();
	public Map<Long, String> getAllEntities();
	public List<Node> getParametersForFilter();
	public List<Node> getParametersForWorkOrderMapping(boolean includeDefaults);		
	public ExecutionContext getExecutionContext(Long entityId,String associationDescription,Date dueDate);
	public Map<String, String> getParameterValuesForWorkOrderMapping(Long entityId); 
	public String getAssociationDescription(List<Long> entityIds);

}
