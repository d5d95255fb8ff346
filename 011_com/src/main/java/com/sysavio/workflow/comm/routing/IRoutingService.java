package com.sysavio.workflow.comm.routing;

import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.List;

/**
 * Routes messages: a generic message into this workflow server, a workflow message out to devices
 * through their adaptor.
 */
public interface IRoutingService {

	IMessage send(IMessage message) throws CommunicationException;

	WorkflowMessage send(WorkflowMessage message, List<IDestination> destinations) throws CommunicationException;
}
