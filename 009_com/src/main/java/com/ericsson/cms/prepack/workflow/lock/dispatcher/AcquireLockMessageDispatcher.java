/*
 * Answers a request naming a file by passing its trimmed fileName field to the inherited
 * requestLock. It returns an ack whose "acquired" value is "true" or "false". The base class runs
 * the shared steps and calls back into doRequestLockOrUnlock for the one step that differs.
 */
package com.ericsson.cms.prepack.workflow.lock.dispatcher;

import com.ericsson.cms.prepack.workflow.lock.entity.LockOwer;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

public class AcquireLockMessageDispatcher extends LockMessageDispatcherBase {

    public AcquireLockMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    protected WorkflowMessage generateResponse(WorkflowMessage message) {
        // The key "acquired" is the name the result is stored under in the ack, so callers read
        // this exact string.
        return doGenerateResponse(message, "acquired");
    }

    @Override
    public boolean doRequestLockOrUnlock(String lockFileName, LockOwer lockOwer) {
        // The lock file name arrives already trimmed from the base class; the boolean is returned
        // unchanged and becomes the response value.
        return requestLock(lockFileName, lockOwer);
    }

}
