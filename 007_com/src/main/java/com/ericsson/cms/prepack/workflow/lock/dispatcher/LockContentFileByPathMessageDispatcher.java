/*
 * Locks a content file given its full path. Only the last path component is kept and mapped to a
 * content-file lock name. That name is requested for the message owner, and the ack reports
 * acquired as "true" or "false".
 */
package com.ericsson.cms.prepack.workflow.lock.dispatcher;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.io.File;

public class LockContentFileByPathMessageDispatcher extends WorkflowLockMessageDispatcherBase 
{
	private static final String ACQUIRED = "acquired";
	private static final String FILEPATH = "filePath";


	public LockContentFileByPathMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) 
	{
		super(conf, destination);
	}


	@Override
	protected WorkflowMessage generateResponse(WorkflowMessage request) {
		Util.validateRequired(request, new String[]{FILEPATH});
		String filePath = Util.getStringValueTrimmed(request, FILEPATH);
		// File.getName drops the directories, so "/media/in/clip.mpg" and "/other/clip.mpg" both
		// lock "clip.mpg"; a path ending in a separator still yields its last name, as in
		// "/media/in/" giving "in".
		String fileName = (new File(filePath)).getName();
		String lockFileName = getContentFileLockFileName(fileName);
		boolean lockAcquired = requestLock(lockFileName, getOwner(request));
		WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(request);
		responseMessage.putValue(ACQUIRED, new Boolean(lockAcquired).toString());
		return responseMessage;
	}
	

}
