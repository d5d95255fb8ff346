/*
 * Fetches one page of a monthly program guide for a single station and reshapes it into one row
 * per day. getRecords adjusts the filter's start time, computes the record offset from the parent
 * page feature and sends a FindMonthlyProgramsByFilterAction through the dispatch service.
 * ProgramGuideCallback then updates paging from the total count, builds one day row per page slot,
 * spreads the returned schedules over those rows with addToPgRow, and hands the result to the
 * caller's callback. The filter object is shared and changed in place, and the page's record
 * offset is also used as a day offset.
 */
package com.ericsson.cms.epgmgmt.client.programguide;

import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideFilter;
import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideResult;
import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideRow;
import com.ericsson.cms.epgmgmt.client.model.UiSchedule;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.shared.FindMonthlyProgramsByFilterAction;
import com.ericsson.cms.epgmgmt.shared.ProgramGuideSearchResult;
import com.google.common.base.Strings;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.datepicker.client.CalendarUtil;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ProgramGuideMonthlyDataProvider extends ProgramGuideDataProvider {
  
  /**
   * Taken from the shared dispatch service instance at construction and used for every page
   * request.
   */
  private IEPGDispatchServiceAsync dispatchService;
  
  public ProgramGuideMonthlyDataProvider(int defaultPageSize) {
    super(defaultPageSize);
    dispatchService = EPGDispatchServiceAsync.getInstance();
  }

  @Override
  public void getRecords(final AsyncCallback<UiProgramGuideResult> callback) {

    final UiProgramGuideFilter uiProgramGuideFilter = getUiProgramGuideFilter();

    // With no filter or no station the method returns without calling the callback, so the caller
    // gets neither success nor failure.
    if (uiProgramGuideFilter == null || Strings.isNullOrEmpty(uiProgramGuideFilter.getCurrentStationId())) {
      return; // nothing to process
    }

    String hourString = ScheduleFormatter.formatToHourOnly(uiProgramGuideFilter.getStartDateInMilliSeconds(),
        uiProgramGuideFilter.getTimeZoneOffset());

    // parseInt throws NumberFormatException if the formatted hour of the start time, taken in the
    // filter's time zone offset, is not a plain number.
    int hour = Integer.parseInt(hourString);
    int duration = uiProgramGuideFilter.getHourDuration();

    // ex. 8:00 AM + 24 hours
    // or
    // ex. 8:00 AM + 12 hours
    // these values should not exceed 24:00 hours, otherwise the start is moved back from the end
    if ((hour + duration) > 24) {
      // Example: a start hour of 20 with a 12 hour duration gives 32, so the start becomes the end
      // time minus 12 hours. This writes into the filter itself, so the changed start also drives
      // the day rows built in the callback.
      long newStart = uiProgramGuideFilter.getEndDateInMilliSeconds() - TimeUnit.HOURS.toMillis(duration); 
      uiProgramGuideFilter.setStartDateInMilliSeconds(newStart);
    }

    final PageFeature parentPageFeature = getParentPageFeature();
    // Record offset of the page: page 3 with a page size of 7 gives (3-1)*7 = 14. The callback
    // also uses this value as a number of days.
    final int start = (getParentPageFeature().getPageNumber()-1)*parentPageFeature.getPageSize();

    FindMonthlyProgramsByFilterAction action = new FindMonthlyProgramsByFilterAction(start, parentPageFeature.getPageSize(), uiProgramGuideFilter);
    // The callback keeps the offset, filter and page feature, so the response is shaped against
    // the same values the request used.
    dispatchService.execute(action, new ProgramGuideCallback(start, uiProgramGuideFilter, parentPageFeature, callback));
  }
  
  // -----------------------------------------------------------------
  // The callback for the monthly program search.
  // ----------------------------------------------------------------- 
  private final class ProgramGuideCallback extends UIHandler<ProgramGuideSearchResult>{
    private final int start;
    private final UiProgramGuideFilter uiProgramGuideFilter;
    private final PageFeature parentPageFeature;
    private final AsyncCallback<UiProgramGuideResult> callback;

    private ProgramGuideCallback(final int start,
                         final UiProgramGuideFilter uiProgramGuideFilter,
                         final PageFeature parentPageFeature,
                         final AsyncCallback<UiProgramGuideResult> callback) {
      this.start = start;
      this.uiProgramGuideFilter = uiProgramGuideFilter;
      this.parentPageFeature = parentPageFeature;
      this.callback = callback;
    }

    @Override
    public boolean handleFailure(Throwable caught) {
      callback.onFailure(caught);
      return false; // no further processing.
    }

    @Override
    public void onSuccess(ProgramGuideSearchResult result) {

      modifyPageFeature(result.getTotalCount()); // update paging from the total count

      List<UiProgramGuideResult> uiProgramGuideResultList = new ArrayList<UiProgramGuideResult>();
      uiProgramGuideResultList.add(result.getProgramGuides());

      // The list only wraps the single returned result, so index 0 is the same object as
      // result.getProgramGuides().
      UiProgramGuideResult programResult = uiProgramGuideResultList.get(0);
      programResult.setDuration(uiProgramGuideFilter.getHourDuration());

      List<UiProgramGuideRow> pgRows = new ArrayList<UiProgramGuideRow>();

      // shift the start date by the page offset, one row per day
      Date startTime = new Date(uiProgramGuideFilter.getStartDateInMilliSeconds()); // start date
      // CalendarUtil.addDaysToDate changes the Date in place; with an offset of 14 the first row
      // starts 14 calendar days after the filter's start.
      CalendarUtil.addDaysToDate(startTime, start);
      Date endTime = new Date(uiProgramGuideFilter.getEndDateInMilliSeconds());
      CalendarUtil.addDaysToDate(endTime, start);

      // build one row per day of the page
      for (int i = 0; i < parentPageFeature.getPageSize(); i++) {
        UiProgramGuideRow pgRow = new UiProgramGuideRow();
        pgRow.setStartTime(startTime.getTime());
        pgRow.setEndTime(endTime.getTime());
        pgRow.setTimezoneOffset(uiProgramGuideFilter.getTimeZoneOffset());
        pgRow.setSchedule(new ArrayList<UiSchedule>()); // initialize the schedule list
        // get(0) requires the response to hold at least one guide row; every day row takes that
        // row's station.
        pgRow.setStation(programResult.getGuide().get(0).getStation());
        pgRows.add(pgRow);

        // Later rows advance by a fixed 24 hours of milliseconds rather than by calendar days.
        startTime = new Date(startTime.getTime() + TimeUnit.DAYS.toMillis(1));
        endTime = new Date(endTime.getTime() + TimeUnit.DAYS.toMillis(1));
      }

      // iterate schedules and add them to the correct day rows
      if (!pgRows.isEmpty()) {
        // assumed that the result only has one row holding all schedules.
        for (UiSchedule scheduleRow : programResult.getGuide().get(0).getSchedule()) {
          addToPgRow(pgRows, scheduleRow);
        }
        // overwrite the existing
        programResult.getGuide().clear();
        // The guide now holds the per-day rows instead of the returned row, and this same result
        // object is passed on.
        programResult.getGuide().addAll(pgRows);
      }

      callback.onSuccess(programResult);
    }
  }

  // ------------------------------------------------------------
  // Adds the schedule to every row whose time range overlaps
  // the time range of the schedule.
  // ------------------------------------------------------------
  protected void addToPgRow(List<UiProgramGuideRow> pgRows, UiSchedule scheduleRow) {
    // The overlap test is strict at both ends: for a row from 08:00 to 20:00, a schedule from
    // 07:00 to 08:00 is not added but one from 19:00 to 21:00 is. A schedule that crosses two row
    // windows is added to both rows.
    for (UiProgramGuideRow rowExt : pgRows) {
      long rowStartTime = scheduleRow.getStartTime();
      long rowEndTime = scheduleRow.getEndTime();
      long rowExtStartTime = rowExt.getStartTime();
      long rowExtEndTime = rowExt.getEndTime();

      if (rowEndTime > rowExtStartTime && rowStartTime < rowExtEndTime) {
        rowExt.getSchedule().add(scheduleRow);
      }
    }
  }
}
