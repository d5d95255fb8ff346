/*
 * Handles requests that name a content file by its path. The filePath field is reduced to its last
 * name element, turned into a lock file name through the inherited getContentFileLockFileName, and
 * passed to the subclass hook doRequestLockOrUnlock. The result goes into an ack under the key the
 * subclass chooses.
 */
package com.ericsson.cms.prepack.workflow.lock.dispatcher;

import com.ericsson.cms.prepack.workflow.lock.entity.LockOwer;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.io.File;

public abstract class ContentFileLockWithPathDispatcherBase extends WorkflowLockMessageDispatcherBase {
    private final static String FILEPATH = "filePath";

    public ContentFileLockWithPathDispatcherBase(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    protected WorkflowMessage doGenerateResponse(WorkflowMessage request, String acquiredOrReleased) {
        Util.validateRequired(request, new String[]{FILEPATH});
        String filePath = Util.getStringValueTrimmed(request, FILEPATH);

        // File.getName keeps only the last path element. For example, "/data/in/movie.ts" becomes
        // "movie.ts", so the directory part never reaches the lock name.
        String fileName = new File(filePath).getName();

        String lockFileName = getContentFileLockFileName(fileName);

        // The owner comes from the incoming request.
        boolean lockFlag = doRequestLockOrUnlock(lockFileName, getOwner(request));

        WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(request);
        responseMessage.putValue(acquiredOrReleased, Boolean.toString(lockFlag));

        return responseMessage;
    }

    public abstract boolean doRequestLockOrUnlock(String lockFileName, LockOwer lockOwer);
}
