package com.sysavio.workflow.message.command;

import com.sysavio.workflow.core.queue.Queue;
import com.sysavio.workflow.core.queue.QueueItem;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

/**
 * A decorator for filtering {@link ICommand} objects.  Primary 
 * function is to filter WFS Message traffic.  Uses the "throttle"
 * flag (boolean) of the decorated command to denote that a request should be filtered.
 * Filtered messages are put onto an internal queue and answered with an ACK message.
 */
public class CommandFilter extends CompositeCommand {

	// CONSTANTS
	
	private static final String QUEUE_NAME = "com.sysavio.workflow.mq";
	
	private static final Logger logger = Logger.getLogger(CommandFilter.class);

	// CONSTRUCTOR(S)
	
	public CommandFilter (ICommand command) {
		super(command);
	}
	
	// OVERRIDES : CompositeCommand
	
	@Override
	public WorkflowMessage execute () {
		// Commands that are not throttled, or are not AbstractCommand instances, run straight
		// through.
		if (!filter()) {
			return super.execute();
		}
		
		@SuppressWarnings("unchecked")
		Queue<WorkflowMessage> mq = (Queue<WorkflowMessage>) ServiceRegistry.getDefault().lookup(QUEUE_NAME);
		
		// If no queue is registered under QUEUE_NAME, the throttled command runs normally rather
		// than being dropped.
		if (mq == null) {
			return super.execute();
		}

		// if filtering, use ACK
		WorkflowMessage response = createSuccessResponse();
		// The ACK carries the original payload, so the sender cannot tell a queued message from an
		// executed one.
		response.setPayload(message.getPayload());
		
		try {
			mq.insert(new QueueItem(message));
		}
		catch (Exception e) {
			// A failed insert replaces the ACK with a NACK, so the sender knows the message was
			// not kept.
			response = createErrorResponse("Lost message while saving [" + message.getMessageUID() + "]");
			logger.error("Lost message while saving [" + message.getMessageUID() + "]", e);
		}

		return response;
	}

	// HELPERS
	
	/**
	 * @return true if the system should not accept this message
	 */
	private boolean filter () {
		if (command instanceof AbstractCommand) {
			// Reads the decorated command's flag; this decorator's own throttle field is never
			// consulted.
			return AbstractCommand.class.cast(command).isThrottle();
		}
		return false;
	}
}
