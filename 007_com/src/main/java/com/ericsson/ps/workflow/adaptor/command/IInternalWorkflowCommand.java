package com.ericsson.ps.workflow.adaptor.command;

import com.sysavio.workflow.message.WorkflowMessage;

/**
		* This interface is used to implement internal workflow functionality on e.g. checking for workflow items that belong with
				* this workflow or creating task messages that need to be routed internally.
					*/
interface IInternalWorkflowCommand extends IAdaptorCommand {
	/**
	* Return the UID of the message associated with this command.
				*
					* @return
						*/
							public String getMessageUID();
						/**
					* Executes the internal workflow command.
								*/
	public void execute() throws PSAdaptorException;
	
	/**
	* This returns a generated response message that ideally can be returned to the appropriate queue.
	*
		* @return
			*/
				public WorkflowMessage getResponse();
				
				/**
				* Return the command type.
					*/
						public int getCommandType();
						}
