/*
 * Handles a title lock request. The shared steps in the inherited doGenerateResponse run first,
 * and then the inherited requestLock is called. The result is reported under "acquired".
 */
package com.ericsson.cms.prepack.workflow.lock.dispatcher;

import com.ericsson.cms.prepack.workflow.lock.entity.LockOwer;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

public class LockTitleMessageDispatcher extends TitleLockDispatcherBase {

    public LockTitleMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    protected WorkflowMessage generateResponse(WorkflowMessage request) {
        // "acquired" is the response key that the base class stores the boolean under.
        return doGenerateResponse(request, "acquired");
    }

    @Override
    public boolean doRequestLockOrUnlock(String lockFileName, LockOwer lockOwer) {
        // This is the hook the base class calls with the lock file name it built.
        return requestLock(lockFileName, lockOwer);
    }

}
