/*
 * Answers a request naming a file by passing its trimmed fileName field, unchanged, to the
 * inherited requestUnlock. The result is returned in an ack under "released" as "true" or "false".
 */
package com.ericsson.cms.prepack.workflow.lock.dispatcher;

import com.ericsson.cms.prepack.workflow.lock.entity.LockOwer;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

public class ReleaseLockMessageDispatcher extends LockMessageDispatcherBase {

    public ReleaseLockMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    protected WorkflowMessage generateResponse(WorkflowMessage message) {
        // "released" is the key the base class stores the result under.
        return doGenerateResponse(message, "released");
    }

    @Override
    public boolean doRequestLockOrUnlock(String lockFileName, LockOwer lockOwer) {
        // Receives the trimmed fileName as the lock file name, together with the request's owner.
        return requestUnlock(lockFileName, lockOwer);
    }

}
