/*
 * Releases a lock named directly by the fileName parameter, with no lock-name mapping.
 * WorkflowLockManager unlocks that trimmed name for the message owner, and the ack reports
 * released as "true" or "false".
 */
package com.ericsson.cms.prepack.workflow.lock.dispatcher;

import com.ericsson.cms.prepack.workflow.lock.mgr.WorkflowLockManager;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public class ReleaseLockMessageDispatcher extends WorkflowLockMessageDispatcherBase 
{
	private static final String RELEASED = "released";
	private static final String FILENAME = "fileName";


	public ReleaseLockMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) 
	{
		super(conf, destination);
	}


	@Override
	protected WorkflowMessage generateResponse(WorkflowMessage message) {
		Util.validateRequired(message, new String[]{FILENAME});
		WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
		String fileName = Util.getStringValueTrimmed(message, FILENAME);
		// The name is passed as given, so it must be the same string used with
		// AcquireLockMessageDispatcher, not a content-file or title lock name.
		boolean lockReleased = WorkflowLockManager.getInstance().unlock(fileName, getOwner(message));
		responseMessage.putValue(RELEASED, new Boolean(lockReleased).toString());
		return responseMessage;
	}
	

}
