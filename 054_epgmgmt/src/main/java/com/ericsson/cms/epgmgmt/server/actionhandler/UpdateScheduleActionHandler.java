/*
 * Updates a program-guide schedule only when it does not conflict, and reports the outcome as a
 * BooleanResult. The inherited hasConflict check runs on the UI schedule before it is converted to
 * a Schedule entity and passed to the schedule manager.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.UiScheduleHelper;
import com.ericsson.cms.epgmgmt.entity.Schedule;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.ProgramGuideActionHandlerBase;
import com.ericsson.cms.epgmgmt.shared.BooleanResult;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.UpdateScheduleAction;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class UpdateScheduleActionHandler extends ProgramGuideActionHandlerBase implements
		ActionHandler<UpdateScheduleAction, BooleanResult> {

	@Override
	public Class<UpdateScheduleAction> getActionType() {
		return UpdateScheduleAction.class;
	}

	@Override
	public BooleanResult execute(UpdateScheduleAction action) throws DispatchException {

		BooleanResult flag = BooleanResult.FALSE;
		// On a conflict FALSE is returned at once, so nothing is converted or written.
		if (hasConflict(action.getSchedule())) {
			return flag;
		}
		Schedule schedule = UiScheduleHelper.createSchedule(action.getSchedule());
		getScheduleManager().update(schedule);
		// TRUE is set only after update returns; an exception from the manager propagates instead
		// of yielding FALSE.
		flag = BooleanResult.TRUE;

		return flag;
	}

}
