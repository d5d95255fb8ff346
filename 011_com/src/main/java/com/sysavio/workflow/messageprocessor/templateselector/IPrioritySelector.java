package com.sysavio.workflow.messageprocessor.templateselector;

import com.sysavio.workflow.core.ProcessPriority;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Chooses the priority of a work order created for a selection of a create message.
 */
public interface IPrioritySelector
{
	ProcessPriority getPriority( SelectorOutput selection, WorkflowMessage message );
}
