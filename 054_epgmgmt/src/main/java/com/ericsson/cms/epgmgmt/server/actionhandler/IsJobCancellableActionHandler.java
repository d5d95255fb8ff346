/*
 * Answers whether a job can be cancelled by handing the action's job id to the job executor
 * inherited from JobActionHandlerBase and wrapping its boolean reply.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.JobActionHandlerBase;
import com.ericsson.cms.epgmgmt.shared.BooleanResult;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.IsJobCancellableAction;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class IsJobCancellableActionHandler extends JobActionHandlerBase
        implements ActionHandler<IsJobCancellableAction, BooleanResult> {

    @Override
    public Class<IsJobCancellableAction> getActionType() {
        return IsJobCancellableAction.class;
    }

    @Override
    public BooleanResult execute(IsJobCancellableAction action)
            throws DispatchException {
        // The cancellability rule lives entirely in the executor, and this handler adds no checks
        // of its own.
        return new BooleanResult(getJobExecutor().isCancellable(action.getJobId()));
    }
    
}
