/*
 * Shared steps for requests that name the lock file directly in a fileName field. No derivation is
 * applied to that name. The trimmed value and the request's owner go to the subclass hook, and the
 * boolean result is stored in an ack under the caller's key.
 */
package com.ericsson.cms.prepack.workflow.lock.dispatcher;

import com.ericsson.cms.prepack.workflow.lock.entity.LockOwer;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public abstract class LockMessageDispatcherBase extends WorkflowLockMessageDispatcherBase {

    private static final String FILENAME = "fileName";

    public LockMessageDispatcherBase(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    protected WorkflowMessage doGenerateResponse(WorkflowMessage message, String acquiredOrReleased) {
        Util.validateRequired(message, new String[]{FILENAME});
        // The ack does not depend on the lock result, so it is created before the lock step.
        WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);

        // The trimmed value itself is the lock file name. The content-file base classes, by
        // contrast, pass their name through getContentFileLockFileName.
        String fileName = Util.getStringValueTrimmed(message, FILENAME);
        boolean lockFlag = doRequestLockOrUnlock(fileName, getOwner(message));
        responseMessage.putValue(acquiredOrReleased, Boolean.toString(lockFlag));

        return responseMessage;
    }

    /**
     * Subclasses choose requestLock or requestUnlock here.
     */
    public abstract boolean doRequestLockOrUnlock(String lockFileName, LockOwer lockOwer);
}
