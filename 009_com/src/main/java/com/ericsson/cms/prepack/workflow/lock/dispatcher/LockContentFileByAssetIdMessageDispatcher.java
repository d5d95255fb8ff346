/*
 * Handles a request that identifies a content file by title and asset id. The lookup and naming
 * steps run in the base class, and then the inherited requestLock is called. The result is
 * reported under "acquired".
 */
package com.ericsson.cms.prepack.workflow.lock.dispatcher;

import com.ericsson.cms.prepack.workflow.lock.entity.LockOwer;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

public class LockContentFileByAssetIdMessageDispatcher extends ContentFileLockWithAssetIdDispatcherBase {

    public LockContentFileByAssetIdMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    protected WorkflowMessage generateResponse(WorkflowMessage request) {
        // The asset's URI is resolved through the metadata request before any lock call is made.
        return doGenerateResponse(request, "acquired");
    }

    @Override
    public boolean doRequestLockOrUnlock(String lockFileName, LockOwer lockOwer) {
        // This is the hook the base class calls with the derived lock file name.
        return requestLock(lockFileName, lockOwer);
    }
}
