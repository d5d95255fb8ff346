/*
 * Checks whether copying a schedule and a program into a provider would collide with data already
 * there. execute reports a conflict when the schedule manager finds a schedule for the provider,
 * station and start time taken from the action's UiSchedule, or when the program manager finds the
 * action's program id under that provider.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.UiSchedule;
import com.ericsson.cms.epgmgmt.entity.Schedule;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.ProgramGuideActionHandlerBase;
import com.ericsson.cms.epgmgmt.shared.BooleanResult;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.IsCopyDataExistsInProviderAction;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class IsCopyDataExistsInProviderActionHandler extends
		ProgramGuideActionHandlerBase implements
		ActionHandler<IsCopyDataExistsInProviderAction, BooleanResult> {

	@Override
	public Class<IsCopyDataExistsInProviderAction> getActionType() {
		return IsCopyDataExistsInProviderAction.class;
	}

	@Override
	public BooleanResult execute(IsCopyDataExistsInProviderAction action)
			throws DispatchException {
		// The OR short-circuits, so the program lookup runs only when no schedule conflict was
		// found.
		return new BooleanResult(isScheduleConflict(action)
				|| isProgramConflict(action));
	}

	/**
	 * True when the program id already exists for the target provider.
	 */
	public boolean isProgramConflict(IsCopyDataExistsInProviderAction action) {
		if (null != getProgramManager().getProgram(action.getProgramId(),
				action.getProviderId())) {
			return true;
		}
		return false;
	}

	/**
	 * A schedule conflicts when one exists for the same provider, station and start time, and the
	 * action's UiSchedule must be non-null for this to run.
	 */
	public boolean isScheduleConflict(IsCopyDataExistsInProviderAction action) {

		UiSchedule uiSchedule = action.getUiSchedule();
		Schedule schdule = getScheduleManager().getSchedule(
				action.getProviderId(), uiSchedule.getStationId(),
				uiSchedule.getStartTimeWithDateType());
		if (null != schdule) {
			return true;
		}
		return false;
	}
}
