/*
 * Handles a request that identifies a content file by title and asset id. The base class resolves
 * the lock name through the metadata lookup, and then the inherited requestUnlock is called. The
 * outcome is reported under "released".
 */
package com.ericsson.cms.prepack.workflow.lock.dispatcher;

import com.ericsson.cms.prepack.workflow.lock.entity.LockOwer;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

public class ReleaseContentFileByAssetIdMessageDispatcher extends ContentFileLockWithAssetIdDispatcherBase {

    public ReleaseContentFileByAssetIdMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    protected WorkflowMessage generateResponse(WorkflowMessage request) {
        // The key "released" is the name the boolean is stored under in the ack.
        return doGenerateResponse(request, "released");
    }

    @Override
    public boolean doRequestLockOrUnlock(String lockFileName, LockOwer lockOwer) {
        // requestUnlock is called here, where the lock dispatchers call requestLock; everything
        // else is shared with them.
        return requestUnlock(lockFileName, lockOwer);
    }

}
