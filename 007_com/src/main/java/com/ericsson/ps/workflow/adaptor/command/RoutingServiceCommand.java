/*
 * An internal workflow command that sends its request through the platform routing service and
 * keeps the converted reply as its response. AdaptorExecutor calls execute and then returns
 * getResponse as the result.
 */
package com.ericsson.ps.workflow.adaptor.command;

import com.ericsson.ps.workflow.adaptor.util.WPCLConverter;
import com.sysavio.workflow.comm.routing.RoutingServiceFactory;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class RoutingServiceCommand extends AbstractInteralWorkflowCommand {
	private static final Logger logger = Logger.getLogger(RoutingServiceCommand.class);
	
	public RoutingServiceCommand(String url, WorkflowMessage request) {
		super(url, request);
	}

	@Override
	public void execute() throws PSAdaptorException {
		try {
			logger.debug("Request:" + WPCLConverter.getInstance().getMessageString(request));
			
			// The request is converted to the routing service's message type for sending, and the
			// reply is converted back to a WorkflowMessage.
			IMessage responseMessage = RoutingServiceFactory.newInstance().createRoutingService().send(WPCLConverter.getInstance().convert(request));
			
			response = WPCLConverter.getInstance().convert(responseMessage);	
			logger.debug("Response:" + WPCLConverter.getInstance().getMessageString(response));
		} catch (Exception e) {
			logger.fatal("Error while executing routing service command for message UID:" + getMessageUID(), e);
			// A failure in conversion, routing or logging is wrapped as a checked exception,
			// leaving response unassigned, so AdaptorExecutor answers with a NACK carrying the
			// error text.
			throw new PSAdaptorException(e);
		}
	}

}
