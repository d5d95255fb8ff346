package com.sysavio.workflow.exe;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

/**
 * Base of the workflow server's node actions: jBPM's execute call runs the action's
 * {@link #start(ExecutionContext)}.
 */
public abstract class AbstractAction implements ActionHandler {

	private static final long serialVersionUID = 1L;

	public void execute(ExecutionContext context) throws Exception {
		start(context);
	}

	protected abstract void start(ExecutionContext context);
}
