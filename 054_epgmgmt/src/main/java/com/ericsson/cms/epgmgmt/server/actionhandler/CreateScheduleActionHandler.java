/*
 * Creates a schedule entry from UI data unless the inherited hasConflict check rejects it; the
 * result is FALSE in that case and TRUE after the create.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.UiScheduleHelper;
import com.ericsson.cms.epgmgmt.entity.Schedule;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.ProgramGuideActionHandlerBase;
import com.ericsson.cms.epgmgmt.shared.BooleanResult;
import com.ericsson.cms.epgmgmt.shared.CreateScheduleAction;
import com.ericsson.cms.epgmgmt.shared.DispatchException;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class CreateScheduleActionHandler extends ProgramGuideActionHandlerBase implements
    ActionHandler<CreateScheduleAction, BooleanResult> {

  @Override
  public Class<CreateScheduleAction> getActionType() {
    return CreateScheduleAction.class;
  }

  @Override
  public BooleanResult execute(final CreateScheduleAction action) throws DispatchException {

    if (hasConflict(action.getSchedule())) {
      return BooleanResult.FALSE;
    }

    Schedule schedule = UiScheduleHelper.createSchedule(action.getSchedule());
    // Program and station ids are set explicitly after conversion, from the UI program and the UI
    // schedule, so these two fields on the stored entry always match the request.
    schedule.setProgramId(action.getSchedule().getUiProgram().getProgramId());
    schedule.setStationId(action.getSchedule().getStationId());

    getScheduleManager().create(schedule);

    return BooleanResult.TRUE;

  }
}
