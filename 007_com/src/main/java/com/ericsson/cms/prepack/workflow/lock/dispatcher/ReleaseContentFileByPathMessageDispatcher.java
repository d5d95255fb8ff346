/*
 * Releases a content-file lock given a full file path. The last path component is mapped through
 * getContentFileLockFileName, and WorkflowLockManager unlocks the result for the message owner. An
 * ack reports released as "true" or "false".
 */
package com.ericsson.cms.prepack.workflow.lock.dispatcher;

import com.ericsson.cms.prepack.workflow.lock.mgr.WorkflowLockManager;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.io.File;

public class ReleaseContentFileByPathMessageDispatcher  extends WorkflowLockMessageDispatcherBase 
{
	private static final String RELEASED = "released";
	private static final String FILEPATH = "filePath";


	public ReleaseContentFileByPathMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) 
	{
		super(conf, destination);
	}


	@Override
	protected WorkflowMessage generateResponse(WorkflowMessage request) {
		Util.validateRequired(request, new String[]{FILEPATH});
		String filePath = Util.getStringValueTrimmed(request, FILEPATH);
		// Taking only the name, as LockContentFileByPathMessageDispatcher does, means
		// "/in/clip.mpg" and "/out/clip.mpg" both reduce to "clip.mpg" before the lock name is
		// built.
		String fileName = (new File(filePath)).getName();
		String lockFileName = getContentFileLockFileName(fileName);
		boolean lockReleased = WorkflowLockManager.getInstance().unlock(lockFileName, getOwner(request));
		WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(request);
		responseMessage.putValue(RELEASED, new Boolean(lockReleased).toString());
		return responseMessage;
	}
	

}
