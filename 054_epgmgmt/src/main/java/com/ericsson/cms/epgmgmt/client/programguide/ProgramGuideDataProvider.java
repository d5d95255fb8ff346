/*
 * Fetches program guide pages for the current filter and keeps the paging state in a PageFeature.
 * The navigation methods change the page number or the filter's start time, then call getRecords,
 * which turns page number and size into an offset request. The inner handler updates the record
 * count and more-pages flag from the response. It then rebuilds each row with the filter's time
 * window before handing the result to the caller's callback. shiftHour mutates the shared filter
 * object, so any caller holding it sees the changed start time.
 */
package com.ericsson.cms.epgmgmt.client.programguide;

import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideFilter;
import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideResult;
import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideRow;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.shared.FindProgramsByFilterAction;
import com.ericsson.cms.epgmgmt.shared.ProgramGuideSearchResult;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.PageFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ProgramGuideDataProvider {

	/**
	 * Until this is set, getRecords does nothing and never calls its callback.
	 */
	private UiProgramGuideFilter uiProgramGuideFilter;

	private IEPGDispatchServiceAsync dispatchService = EPGDispatchServiceAsync.getInstance();

	private PageFeature parentPageFeature;
	/**
	 * Only stored and returned here. The request built below carries no sort settings.
	 */
	private SortFeatureImpl<Long, UiProgramGuideRecord> parentSortFeature;

	public ProgramGuideDataProvider(int defaultPageSize) {
		this.parentPageFeature = new PageFeatureImpl(defaultPageSize);
	}

	public void getRecords(AsyncCallback<UiProgramGuideResult> callback) {
		if (uiProgramGuideFilter == null) {
			return;
		}
		// Page numbers start at 1: page 3 with size 20 gives start 40.
		final int start = (parentPageFeature.getPageNumber() - 1) * parentPageFeature.getPageSize();

		FindProgramsByFilterAction filterAction = new FindProgramsByFilterAction().setStart(start)
				.setLength(parentPageFeature.getPageSize()).setProgramGuideFilter(uiProgramGuideFilter);
		dispatchService.execute(filterAction, new ProgramGuideSearchHandler(callback));
	}

	protected void modifyPageFeature(int totalCount) {
		parentPageFeature.setRecordCount(totalCount);
		// More pages exist when records remain beyond the current page. With 45 total records and
		// size 20, page 2 gives 45 > 40, which is true; page 3 gives 45 > 60, which is false.
		boolean hasMorePages = totalCount > parentPageFeature.getPageSize() * parentPageFeature.getPageNumber();
		parentPageFeature.setHasMorePages(hasMorePages);
	}

	/**
	 * Negative hours move the window back. The filter is read before getRecords checks it, so one
	 * must already be set. The page number is kept.
	 */
	public void shiftHour(AsyncCallback<UiProgramGuideResult> callback, final int hours) {
		long startDate = uiProgramGuideFilter.getStartDateInMilliSeconds() + TimeUnit.HOURS
				.toMillis(hours);
		uiProgramGuideFilter.setStartDateInMilliSeconds(startDate);
		getRecords(callback);
	}

	/**
	 * Only resets paging to page 1. Nothing is fetched until getRecords is called.
	 */
	public void changePageSize(int pageSize) {
		parentPageFeature.setPageSize(pageSize);
		parentPageFeature.setPageNumber(1);
	}

	/**
	 * Relies on the more-pages flag from the last response. When that flag is false, nothing is
	 * fetched and the callback is never called.
	 */
	public void nextPage(AsyncCallback<UiProgramGuideResult> callback) {
		if (parentPageFeature.hasMorePages()) {
			parentPageFeature.setPageNumber(parentPageFeature.getPageNumber() + 1);
			getRecords(callback);
		}
	}

	/**
	 * Stops at page 1, where it neither fetches nor calls back.
	 */
	public void prePage(AsyncCallback<UiProgramGuideResult> callback) {
		if (parentPageFeature.getPageNumber() > 1) {
			parentPageFeature.setPageNumber(parentPageFeature.getPageNumber() - 1);
			getRecords(callback);
		}
	}

	public PageFeature getParentPageFeature() {
		return parentPageFeature;
	}

	public SortFeatureImpl<Long, UiProgramGuideRecord> getParentSortFeature() {
		return parentSortFeature;
	}

	public void setParentSortFeature(SortFeatureImpl<Long, UiProgramGuideRecord> parentSortFeature) {
		this.parentSortFeature = parentSortFeature;
	}

	public UiProgramGuideFilter getUiProgramGuideFilter() {
		return uiProgramGuideFilter;
	}

	public void setUiProgramGuideFilter(UiProgramGuideFilter uiProgramGuideFilter) {
		this.uiProgramGuideFilter = uiProgramGuideFilter;
	}

	private final class ProgramGuideSearchHandler extends UIHandler<ProgramGuideSearchResult> {
		private final AsyncCallback<UiProgramGuideResult> callback;

		private ProgramGuideSearchHandler(AsyncCallback<UiProgramGuideResult> callback) {
			this.callback = callback;
		}

		@Override
		public void onSuccess(ProgramGuideSearchResult result) {
			modifyPageFeature(result.getTotalCount());
			UiProgramGuideResult uiProgramGuideResult = result.getProgramGuides();
			// Filter values are read when the response arrives, not when the request was sent, so
			// a shiftHour in between stamps the rows with the newer window.
			uiProgramGuideResult.setDuration(uiProgramGuideFilter.getHourDuration());

			List<UiProgramGuideRow> rows = new ArrayList<UiProgramGuideRow>();
			// Rows are copied rather than edited: each copy keeps only the station and schedule
			// and gets the filter's start, end and time zone offset.
			for (UiProgramGuideRow row : uiProgramGuideResult.getGuide()) {

				UiProgramGuideRow r = new UiProgramGuideRow();

				r.setStartTime((uiProgramGuideFilter.getStartDateInMilliSeconds()));
				r.setEndTime((uiProgramGuideFilter.getEndDateInMilliSeconds()));
				r.setTimezoneOffset(uiProgramGuideFilter.getTimeZoneOffset());
				r.setStation(row.getStation());
				r.setSchedule(row.getSchedule());

				rows.add(r);
			}
			// The guide list is cleared and refilled in place, so the result keeps the same list
			// instance.
			uiProgramGuideResult.getGuide().clear();
			uiProgramGuideResult.getGuide().addAll(rows);
			callback.onSuccess(uiProgramGuideResult);
		}
	}
}
