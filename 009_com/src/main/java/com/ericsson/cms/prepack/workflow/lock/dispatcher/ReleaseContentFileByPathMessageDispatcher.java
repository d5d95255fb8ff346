/*
 * Handles a request that gives a content file by path. The base class reduces the path to its last
 * name element and derives the lock name, and then the inherited requestUnlock is called. The
 * result is reported under "released".
 */
package com.ericsson.cms.prepack.workflow.lock.dispatcher;

import com.ericsson.cms.prepack.workflow.lock.entity.LockOwer;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

public class ReleaseContentFileByPathMessageDispatcher extends ContentFileLockWithPathDispatcherBase {

    public ReleaseContentFileByPathMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    protected WorkflowMessage generateResponse(WorkflowMessage request) {
        // The ack carries the boolean under "released" as "true" or "false".
        return doGenerateResponse(request, "released");
    }

    @Override
    public boolean doRequestLockOrUnlock(String lockFileName, LockOwer lockOwer) {
        // The lock name arrives already derived by the base class.
        return requestUnlock(lockFileName, lockOwer);
    }

}
