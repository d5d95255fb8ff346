/*
 * Handles a request that gives a content file by path. The base class reduces the path to its file
 * name and derives the lock name, and then the inherited requestLock is called. The result is
 * reported under "acquired".
 */
package com.ericsson.cms.prepack.workflow.lock.dispatcher;

import com.ericsson.cms.prepack.workflow.lock.entity.LockOwer;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

public class LockContentFileByPathMessageDispatcher extends ContentFileLockWithPathDispatcherBase {

    public LockContentFileByPathMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    protected WorkflowMessage generateResponse(WorkflowMessage request) {
        // The result is stored in the ack under "acquired" as "true" or "false".
        return doGenerateResponse(request, "acquired");
    }

    @Override
    public boolean doRequestLockOrUnlock(String lockFileName, LockOwer lockOwer) {
        // The lock name arrives already derived from the last path element.
        return requestLock(lockFileName, lockOwer);
    }


}
