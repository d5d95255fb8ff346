/*
 * Asks for a resource from the resource group of the token's node, or of that node's super state,
 * as a jBPM action handler. It sends an acquire event asynchronously, with an optional allocation
 * key read from the process variables.
 */
package com.sysavio.workflow.exe.resource;

import com.sysavio.workflow.core.CustomToken;
import com.sysavio.workflow.core.ResourceGroupAware;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.exe.ActionException;
import com.sysavio.workflow.resourcemanager.event.AcquireResourceEvent;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.exe.ExecutionContext;

public class RequestResource implements ActionHandler {
	private static final Logger logger = Logger.getLogger(RequestResource.class);
	public static final String RESOURCE_ALLOCATION_VAR = "_resource_host";
	private static final long serialVersionUID = -991843493973408120L; 
	
	public void execute(ExecutionContext ec) throws Exception {
		CustomToken token = (CustomToken) ec.getToken();
		token.queue();
		Node node = token.getNode();
		// Only one level is climbed, so a nested node uses its direct super state's resource
		// group.
		if (node.getSuperState() != null) {
			node = node.getSuperState();
		}
		// Nodes that are not ResourceGroupAware fail here, before any event is sent.
		if (!(node instanceof ResourceGroupAware)) {
			throw new ActionException(token + " cannot request resource for this node: " + node.getName());
		}
		logger.info(token + " (" + node.getName() + ") trying to acquire resource");
		Long resourceGroupId = ((ResourceGroupAware) node).getResourceGroupID();
		String allocationKey = getResourceAllocationKey(ec);
		DefaultMediator.getInstance().sendAsync(new AcquireResourceEvent(this, token, resourceGroupId, allocationKey));
	}
	
	/**
	 * The token-specific variable wins over the shared one: for token 42, "_resource_host_42" is
	 * read first and "_resource_host" only if it is null. Returns null when neither is set.
	 */
	private String getResourceAllocationKey(ExecutionContext ec) {
		Object value = ec.getVariable(RESOURCE_ALLOCATION_VAR + "_" + ec.getToken().getId());
		if (value == null)
			value = ec.getVariable(RESOURCE_ALLOCATION_VAR);
		return (value == null ? null : value.toString());
	}
}
