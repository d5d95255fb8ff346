/*
 * Frees the resource held by the current token, as a jBPM action handler. Under the process lock,
 * clearResourceAllocationKey first moves any transient allocated-resource value into a token
 * variable and clears the allocation-key variables that RequestResource reads. Then, if the
 * token's transient resource marker exists, it sends a release event asynchronously and deletes
 * the marker.
 */
package com.sysavio.workflow.exe.resource;

import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.resourcemanager.event.ReleaseResourceEvent;

import org.apache.log4j.Logger;
import org.jbpm.context.exe.ContextInstance;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.exe.ExecutionContext;
import org.jbpm.graph.exe.Token;

public class ReleaseResource implements ActionHandler {
	private static final String ALLOCATED_RESOURCE = "_allocated_resource_";
	private static final Logger logger = Logger.getLogger(ReleaseResource.class);
	private static final long serialVersionUID = 2457819245589204128L; 

	public void execute(ExecutionContext ec) throws Exception {
		Token token = ec.getToken();
		ContextInstance contextInstance = token.getProcessInstance().getContextInstance();
		// Uses the transition source when the action runs on a transition, and otherwise the
		// token's current node.
		Node node = ec.getTransitionSource();
		if (node == null) {
			node = token.getNode();
		}
		//remove allocation key
		clearResourceAllocationKey(ec);
		String name = "_resource_" + token.getId();
		// Once the marker is deleted, running again for the same token sends no second release
		// event.
		if (contextInstance.hasTransientVariable(name)) {
			logger.info(token + " node (" + node.getName() + ") releasing resource");
			DefaultMediator.getInstance().sendAsync(new ReleaseResourceEvent(this, token, node));
			contextInstance.deleteTransientVariable(name);
		}
	}
	
	private void clearResourceAllocationKey(ExecutionContext ec) {
		String defaultVariableName = RequestResource.RESOURCE_ALLOCATION_VAR;
		String variableName = defaultVariableName + "_" + ec.getToken().getId();
		WorkflowProcess process = (WorkflowProcess)ec.getProcessInstance();
		String name = ALLOCATED_RESOURCE + ec.getToken().getId();
		// Held while the variables are read and written, and released in finally even if a
		// variable call throws.
		process.lock();
		try {
			String value = (String)process.getContextInstance().getTransientVariable(name); 
			if (value != null) {
				// Keeps the transient value as an ordinary variable before the transient copy is
				// deleted.
				ec.setVariable(name, value);
				process.getContextInstance().deleteTransientVariable(name);
			}
			// Clears both the token-specific key and the shared default key, so a later request
			// finds no allocation key.
			if (ec.getVariable(variableName) != null) {
				ec.setVariable(variableName, null);
			}
			if (ec.getVariable(defaultVariableName) != null) {
				ec.setVariable(defaultVariableName, null);
			}
		} finally {
			process.unlock();
		}
	}
}
