/*
 * jBPM action handler that picks one resource for the node after it and records that resource's
 * allocation key in a token-scoped process variable. Three configured variable names point to
 * comma-separated lists of preferred resource names or connection strings, tried in the order
 * high, middle, low. The next node is reached through the leaving transition looked up with a null
 * name, then replaced by its nearest enclosing NodeGroup if there is one. Only when that node is
 * ResourceGroupAware is its group's resource set searched. If nothing matches, no variable is
 * written.
 */
package com.ericsson.cms.action.resourcemgr.allocation;

import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.core.CustomToken;
import com.sysavio.workflow.core.NodeGroup;
import com.sysavio.workflow.core.ResourceGroupAware;
import com.sysavio.workflow.resourcemanager.ResourceManagement;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.def.SuperState;
import org.jbpm.graph.def.Transition;
import org.jbpm.graph.exe.ExecutionContext;

public class SetResourceAllocationKey extends AllocationKeyService implements ActionHandler {
    /**
     * Each of the three priority fields holds a variable name, not the list itself; getVariable
     * resolves it at run time.
     */
    private String resourcesOfHigherPriority;
    private String resourcesOfMiddlePriority;
    private String resourcesOfLowerPriority;
    private static final Logger logger = new TitleWoContextLogger(
    		Logger.getLogger(SetResourceAllocationKey.class));
    
    @Override
    public void execute(ExecutionContext context) throws Exception  {
    	
    	List<String> resourcesOfP1 = this.getVariable(context, resourcesOfHigherPriority);
    	List<String> resourcesOfP2 = this.getVariable(context, resourcesOfMiddlePriority);
    	List<String> resourcesOfP3 = this.getVariable(context, resourcesOfLowerPriority);
    	Resource allocateResource = null;
    	
    	// Only the leaving transition looked up with a null name is used. If none is found,
    	// execution stops with a RuntimeException, so the handler must sit directly before the
    	// target node.
    	Transition defTransition = ((CustomToken)context.getToken()).getCurrentNode().getLeavingTransition(null);
    	
    	if (defTransition == null) {
            String errorMsg = "Fail to find default transition, the automatic task '" 
            		+ SetResourceAllocationKey.class.getSimpleName()
                    + "' should be extractly the first node before the next node/superstate.";
            logger.error(errorMsg);
            throw new RuntimeException(errorMsg);
        }
    	
    	// The transition's target is replaced by its nearest enclosing NodeGroup, if any, before
    	// the ResourceGroupAware check.
    	Node nextNode = getCurrentNode(defTransition.getTo());
    	logger.debug("Next node is: "+nextNode.getName());
    	
    	if (nextNode instanceof ResourceGroupAware ){
    		ResourceGroupAware rga = (ResourceGroupAware) nextNode;
    		Long resourceGroupId = rga.getResourceGroupID();
    		
    		ResourceManagement rm = EjbServicesProvider.getResourceManagement();
    		ResourceGroup resourceGrp = rm.getResourceGroup(resourceGroupId);
    		logger.debug("Resource group: "+resourceGroupId+", name: "+resourceGrp.getName());
    		Set<Resource> resources = resourceGrp.getResources();
    		// An empty or missing resource set aborts the action with a RuntimeException instead
    		// of falling through to the no-match path.
    		if (resources == null || resources.isEmpty()){
    			String warnMsg = "No resources are defined under resource group: "+ resourceGrp.getName();
    			logger.warn(warnMsg);
    			throw new RuntimeException(warnMsg);
    		}
    		
    		// A lower-priority list is consulted only when every higher list found no match. For
    		// example, if P1 names only "a", which is absent, and P2 names "b", which is present,
    		// then b is chosen.
    		allocateResource = getMatchedResource(resources, resourcesOfP1);
    		if (allocateResource == null){
    			allocateResource = getMatchedResource(resources, resourcesOfP2);
    		}
    		if (allocateResource == null){
    			allocateResource = getMatchedResource(resources, resourcesOfP3);
    		}
    	}
    	
		if (allocateResource != null) {
			String allocationKey = generateAllocationKey(allocateResource);
			logger.info("Allocated resource: " + allocateResource.getName()
					+ ", resourceId: " + allocateResource.getId()
					+ ", allocationKey: " + allocationKey
					+ ", connection string: "
					+ allocateResource.getConnectionString());
			// The token id is appended so each token of the process instance gets its own host
			// variable.
			String resourceHostVariable = "_resource_host_"
					+ context.getToken().getId();
			context.setVariable(resourceHostVariable, allocationKey);
		}else {
			logger.debug("no resource matched, using default resource!");
		}
	}

	public String getResourcesOfHigherPriority() {
		return resourcesOfHigherPriority;
	}
	public void setResourcesOfHigherPriority(String resourcesOfHigherPriority) {
		this.resourcesOfHigherPriority = resourcesOfHigherPriority;
	}
	public String getResourcesOfMiddlePriority() {
		return resourcesOfMiddlePriority;
	}
	public void setResourcesOfMiddlePriority(String resourcesOfMiddlePriority) {
		this.resourcesOfMiddlePriority = resourcesOfMiddlePriority;
	}
	public String getResourcesOfLowerPriority() {
		return resourcesOfLowerPriority;
	}
	public void setResourcesOfLowerPriority(String resourcesOfLowerPriority) {
		this.resourcesOfLowerPriority = resourcesOfLowerPriority;
	}
	
	/**
	 * Walks up the superstate chain and returns the first ancestor that is a NodeGroup. If the
	 * chain ends without one, the original node is returned.
	 */
	private Node getCurrentNode(Node node){
		Node parent = node;
		
		while(parent.getSuperState() instanceof SuperState){
			parent = parent.getSuperState();
			if (parent instanceof NodeGroup){
				return parent;
			}
		}
		
		return node;
	}
	
	private List<String> getVariable(ExecutionContext context, String variableName){
		List<String> values = new ArrayList<String>();
		
		if(variableName == null || variableName.isEmpty()){
			return values;
		}
		// The variable must hold a String. For example, " a , b,,c " is trimmed and split into a,
		// b, an empty entry and c; the empty entry is dropped, giving [a, b, c]. An unset or
		// unnamed variable yields an empty list.
		if (context.getVariable(variableName) != null){
			String strValue = (String) context.getVariable(variableName);
			String[] strs = strValue.trim().split("\\s*,\\s*");
	    	for(String str : strs)  
	        {  
	    		if (!str.isEmpty()){
	    			values.add(str);
	    		}
	        }
		}
		
		return values;
	}
	
	private Resource getMatchedResource(Set<Resource> resources, List<String> preferedResources){
		Resource allocatedResource = null;
		
		// The outer loop runs over the preference list, so list order, not set iteration order,
		// decides the winner. Each name is compared with a resource's name first, then with its
		// connection string.
		if (preferedResources != null && !preferedResources.isEmpty()){
			for (String resName : preferedResources) {
				for (Resource res : resources) {
					if (resName.equals(res.getName())){
						allocatedResource = res;
						break;
					}else if (resName.equals(res.getConnectionString())){
						allocatedResource = res;
						break;
					}
				}
				if (allocatedResource != null){
					break;
				}
			}
		}
		
		return allocatedResource;
	}
}
