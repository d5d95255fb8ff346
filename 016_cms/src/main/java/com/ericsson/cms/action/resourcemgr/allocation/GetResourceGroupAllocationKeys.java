/*
 * jBPM action handler that collects the distinct allocation keys of all resources in one named
 * resource group and stores them as a list in a process variable. The two bean properties hold
 * variable names rather than values. resourceGrpName names the variable that holds the group name,
 * and allocationKeyList names the variable that receives the list. The group is found by scanning
 * every group returned by the resource management service, and each key comes from
 * generateAllocationKey.
 */
package com.ericsson.cms.action.resourcemgr.allocation;

import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.resourcemanager.ResourceManagement;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class GetResourceGroupAllocationKeys extends AllocationKeyService implements ActionHandler{
	private static Logger logger = new TitleWoContextLogger(Logger.getLogger(GetResourceGroupAllocationKeys.class));
	private String resourceGrpName;
	private String allocationKeyList;
	
	public String getResourceGrpName() {
		return resourceGrpName;
	}

	public void setResourceGrpName(String resourceGrpName) {
		this.resourceGrpName = resourceGrpName;
	}

	public String getAllocationKeyList() {
		return allocationKeyList;
	}

	public void setAllocationKeyList(String allocationKeyList) {
		this.allocationKeyList = allocationKeyList;
	}
	
	@Override
	public void execute(ExecutionContext context) throws Exception {
		String groupName = getVariableValue(context, getResourceGrpName(), String.class);
		
		List<String> allocationKeys = new ArrayList<String>();
		
		ResourceManagement rm = EjbServicesProvider.getResourceManagement();
		List<ResourceGroup> groups = rm.getAllResourceGroups();
		// With no groups at all, an empty list is still written, so the output variable is set on
		// this path as well.
		if (groups == null || groups.isEmpty()){
			logger.warn("no resource group find in CMS!");
			setAllocationKeyList(context, allocationKeys);
			return;
		}
		
		Set<Resource> resources = null;
		
		// There is no break here, so if several groups share the name, the last match wins. An
		// unknown name leaves resources null and gives an empty result.
		for (ResourceGroup group : groups) {
			if (group.getName().equals(groupName)){
				resources = group.getResources();
			}
		}
		
		if (resources != null && !resources.isEmpty()){
			for (Resource res : resources) {
				String allocationKey = generateAllocationKey(res);
				// Null or empty keys are dropped and duplicates are skipped, so two resources on
				// the same host and port yield one key.
				if (allocationKey != null && !allocationKey.isEmpty() 
						&& !allocationKeys.contains(allocationKey)){
					allocationKeys.add(allocationKey);
				}
			}
		}
		
		setAllocationKeyList(context, allocationKeys);
	}
	
	private <T> T getVariableValue(ExecutionContext context, String varName, Class<T> objectType){
		Object value = null;
		
		// Returns null when no variable name is configured or the variable is unset. A value of
		// another type makes cast throw ClassCastException.
		if (varName == null || varName.isEmpty()){
			return null;
		}
		
		value = context.getVariable(varName);
		
		if (value != null) {
			return objectType.cast(value);
		}
		
		return null;
	}
	
	private void setAllocationKeyList(ExecutionContext context, List<String> keys){
		context.setVariable(getAllocationKeyList(), keys);
	}
}
