/*
 * Base class for commands dispatched as INTERNAL_WORKFLOW_COMMAND. It holds the request and a
 * response that subclasses assign in execute, and AdaptorExecutor returns that response unchanged.
 */
package com.ericsson.ps.workflow.adaptor.command;

import com.sysavio.workflow.message.WorkflowMessage;

abstract class AbstractInteralWorkflowCommand extends AbstractAdaptorCommand
		implements IInternalWorkflowCommand {
	protected WorkflowMessage request;
	protected WorkflowMessage response;

	public AbstractInteralWorkflowCommand(String url, WorkflowMessage request) {
		super(url);
		this.request = request;
	}

	public String getMessageUID()
	{
		return request.getMessageUID().getUID();
	}

	@Override
	public WorkflowMessage getResponse()
	{
		// Stays null until a subclass assigns it during execute.
		return response;
	}
	
	@Override
	public int getCommandType() {
		return INTERNAL_WORKFLOW_COMMAND;
	}

}
