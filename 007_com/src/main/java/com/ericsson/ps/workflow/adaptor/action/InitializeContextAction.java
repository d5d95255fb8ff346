/*
 * A jBPM action that copies the resource allocated to the current token from a transient process
 * variable into a regular context variable. Both names end in the token id, so for token 42 it
 * reads "_allocated_resource_42" and writes "_resource_host_42", and parallel tokens keep separate
 * values.
 */
package com.ericsson.ps.workflow.adaptor.action;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class InitializeContextAction implements ActionHandler {
	private static final long serialVersionUID = 7758619443590596779L;
	private static final Logger logger = Logger
			.getLogger(InitializeContextAction.class);

	public void execute(ExecutionContext context) throws Exception {
		String resourceHostVariable = "_resource_host_"
				+ context.getToken().getId();
		String systemAllocatedResourceVariable = "_allocated_resource_"
				+ context.getToken().getId();
		String systemAllocatedResource = (String) context.getProcessInstance()
				.getContextInstance().getTransientVariable(
						systemAllocatedResourceVariable);
		logger.debug("System Allocated Resource:" + systemAllocatedResource);
		// If no transient value was set, null is stored under the host variable.
		context.setVariable(resourceHostVariable, systemAllocatedResource);
	}

}
