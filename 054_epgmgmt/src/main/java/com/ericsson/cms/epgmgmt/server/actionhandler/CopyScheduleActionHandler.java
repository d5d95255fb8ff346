/*
 * Copies one schedule entry, and the program it shows, from the provider named in the UI schedule
 * to the provider given by getToProvider, inside a Spring transaction. The program is handled
 * first: an existing program with the same id under the target provider is updated from the UI
 * data, otherwise a new one is copied over only if the source provider has it. The schedule is
 * then matched on station and start time under both providers and either updated in place or
 * created in the target.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.UiProgram;
import com.ericsson.cms.epgmgmt.client.model.UiSchedule;
import com.ericsson.cms.epgmgmt.client.model.UiScheduleHelper;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.entity.Program;
import com.ericsson.cms.epgmgmt.entity.Schedule;
import com.ericsson.cms.epgmgmt.entity.Station;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.ProgramGuideActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.ProgramGuideUtil;
import com.ericsson.cms.epgmgmt.shared.CopyScheduleAction;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.VoidResult;

import java.util.Date;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Lazy
public class CopyScheduleActionHandler extends ProgramGuideActionHandlerBase implements
    ActionHandler<CopyScheduleAction, VoidResult> {

  @Override
  public Class<CopyScheduleAction> getActionType() {
    return CopyScheduleAction.class;
  }

  @Override
  @Transactional
  public VoidResult execute(CopyScheduleAction action) throws DispatchException {
    copyDataToProvider(action);
    return new VoidResult();
  }

  public Program findProgram(String programId, String providerId) {
    return getProgramManager().getProgram(programId, providerId);
  }

  /**
   * Runs the program copy and then the schedule copy; since execute is also transactional, a
   * runtime exception in either step rolls back both.
   */
  @Transactional
  public void copyDataToProvider(CopyScheduleAction action) {
    copyProgram(action);
    copySchedule(action);
  }

  private void copyProgram(CopyScheduleAction action) {
    UiProgram uiProgram = action.getUiSchedule().getUiProgram();

    Program sourceProgram = findProgram(uiProgram.getProgramId(), uiProgram.getProviderId());
    Program targetProgram = findProgram(uiProgram.getProgramId(), action.getToProvider());
    // If neither provider has the program, nothing is written for it and the schedule copy still
    // goes ahead.
    if (null != targetProgram) {
      ProgramGuideUtil.updateProgramFromUIProgram(uiProgram, targetProgram, action.getIncludeGroup());
      getProgramManager().update(targetProgram);
    } else if (null != sourceProgram) {
      getProgramManager().copyProgramToProvider(
          ProgramGuideUtil.createProgramFromUIProgram(uiProgram, action), action.getToProvider());
    }
  }

  public Station findStation(String providerId, String stationId) {
    return getStationManager().findStationById(providerId, stationId);
  }

  private void copySchedule(CopyScheduleAction action) {
    UiSchedule uiSchedule = action.getUiSchedule();
    Schedule sourceSchedule = findSchedule(uiSchedule.getProviderId(), uiSchedule.getStationId(),
        uiSchedule.getStartTime());

    Schedule targetSchedule = findSchedule(action.getToProvider(), uiSchedule.getStationId(),
        uiSchedule.getStartTime());

    // The source schedule may be null here; both branches accept that and then only skip the
    // program id override.
    if (null != targetSchedule) {
      updateScheduleFromSource(sourceSchedule, targetSchedule, action);
    } else {
      createScheduleFromSource(sourceSchedule, action);
    }
  }

  private void createScheduleFromSource(Schedule sourceSchedule, CopyScheduleAction action) {
    Schedule createSchedule = UiScheduleHelper.createScheduleWithPartialProperties(
        action.getUiSchedule(), action);

    if (null != sourceSchedule) {
      updateProgramId(sourceSchedule.getProgramId(), createSchedule);
    }

    getScheduleManager().copyScheduleToProvider(createSchedule, action.getToProvider());
  }

  private void updateScheduleFromSource(Schedule sourceSchedule, Schedule targetSchedule,
      CopyScheduleAction action) {
    UiSchedule uiSchedule = action.getUiSchedule();

    UiScheduleHelper.updateScheduleWithPartialProperties(targetSchedule, uiSchedule, action.getIncludeGroup());

    if (null != sourceSchedule) {
      updateProgramId(sourceSchedule.getProgramId(), targetSchedule);
    }
    getScheduleManager().update(targetSchedule);
  }

  private void updateProgramId(String programId, Schedule targetSchedule) {
    // A blank source program id never overwrites the one already on the target schedule.
    if (!StringUtils.isBlank(programId)) {
      targetSchedule.setProgramId(programId);
    }
  }

  private Schedule findSchedule(String providerId, String stationId, long StartTime) {
    // StartTime is milliseconds since the epoch, turned into a Date for the lookup; the source and
    // target lookups use the same value, so an entry matches only at exactly that instant.
    return getScheduleManager().getSchedule(providerId, stationId, new Date(StartTime));
  }

}
