/*
 * Handles a lock-acquire workflow message. It reads the required fileName parameter and passes it,
 * with the message's owner, to the inherited requestLock. It answers with an ack message whose
 * acquired parameter is the string "true" or "false".
 */
package com.ericsson.cms.prepack.workflow.lock.dispatcher;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public class AcquireLockMessageDispatcher  extends WorkflowLockMessageDispatcherBase 
{
	private static final String ACQUIRED = "acquired";
	private static final String FILENAME = "fileName";


	public AcquireLockMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) 
	{
		super(conf, destination);
	}


	@Override
	protected WorkflowMessage generateResponse(WorkflowMessage message) {
		Util.validateRequired(message, new String[]{FILENAME});
		WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
		String fileName = Util.getStringValueTrimmed(message, FILENAME);
		boolean lockAcquired = requestLock(fileName, getOwner(message));
		// Boolean.toString gives exactly "true" or "false", so the receiver reads the outcome as
		// text rather than as a typed flag.
		responseMessage.putValue(ACQUIRED, new Boolean(lockAcquired).toString());
		return responseMessage;
	}
	

}
