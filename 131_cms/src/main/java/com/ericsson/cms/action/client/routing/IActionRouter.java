/*
 * Sends a workflow message and returns the reply, reporting failures as CommunicationException.
 */
package com.ericsson.cms.action.client.routing;

import com.sysavio.workflow.comm.routing.CommunicationException;
import com.sysavio.workflow.message.WorkflowMessage;

public interface IActionRouter {
	
	WorkflowMessage send(WorkflowMessage wfsMsg) throws CommunicationException;
}
