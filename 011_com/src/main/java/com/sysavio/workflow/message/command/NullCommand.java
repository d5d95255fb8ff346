package com.sysavio.workflow.message.command;

import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

/**
 * A Command that returns ack message with an unchanged payload.  
 * Useful for just passing a message through the system
 * with no residual effects.
 */

public class NullCommand extends AbstractCommand {

	// CONSTANT(s)
	
	private static final Logger logger = Logger.getLogger(NullCommand.class);
	
	// CONSTRUCTOR(S)
	
	public NullCommand (WorkflowMessage message) {
		super(message);
	}

	// ICOMMAND OVERRIDE
	
	public WorkflowMessage execute () {
		// The ACK copies the payload unchanged, so the message passes through without side
		// effects.
		WorkflowMessage ret = super.createSuccessResponse();
		IMessageUID uid = message.getMessageUID();
		
		ret.setPayload(message.getPayload());
		
		// Only messages that are not outgoing are logged at info level.
		if (!uid.isMessageOutgoing()) {
			logger.info("Executed command for [" + uid + "]");
		}
		
		return ret;
	}
}
