/*
 * Handles a title release request. The shared steps in the inherited doGenerateResponse run first,
 * and then the inherited requestUnlock is called. The result is reported under "released".
 */
package com.ericsson.cms.prepack.workflow.lock.dispatcher;

import com.ericsson.cms.prepack.workflow.lock.entity.LockOwer;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

public class ReleaseTitleMessageDispatcher extends TitleLockDispatcherBase {

    public ReleaseTitleMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    protected WorkflowMessage generateResponse(WorkflowMessage request) {
        // "released" is the response key that the base class stores the boolean under.
        return doGenerateResponse(request, "released");
    }

    @Override
    public boolean doRequestLockOrUnlock(String lockFileName, LockOwer lockOwer) {
        // This is the hook the base class calls with the lock file name it built.
        return requestUnlock(lockFileName, lockOwer);
    }

}
