/*
 * Handles a delete-schedule request by passing the action's provider id and schedule id to the
 * schedule manager inherited from the program-guide base class, then returning an empty result.
 * Spring creates the handler as a lazily initialised component, and any exception from the manager
 * call leaves execute without a result.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.ProgramGuideActionHandlerBase;
import com.ericsson.cms.epgmgmt.shared.DeleteScheduleByIdAction;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.VoidResult;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class DeleteScheduleByIdActionHandler extends ProgramGuideActionHandlerBase implements
		ActionHandler<DeleteScheduleByIdAction, VoidResult> {

	@Override
	public Class<DeleteScheduleByIdAction> getActionType() {
		return DeleteScheduleByIdAction.class;
	}

	@Override
	public VoidResult execute(DeleteScheduleByIdAction action) throws DispatchException {
		getScheduleManager().deleteScheduleById(action.getProviderId(), action.getScheduleId());
		return new VoidResult();
	}
}
