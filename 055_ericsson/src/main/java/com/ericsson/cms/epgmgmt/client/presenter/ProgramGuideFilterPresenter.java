/*
 * Holds a program guide filter together with a Display view that offers headend, start date, time,
 * duration, sort and order choices. The constructor stores the RPC service, the event bus and the
 * view and creates an empty filter. getScheduleByFilter copies the view's current choices into
 * that filter.
 */
package com.ericsson.cms.epgmgmt.client.presenter;

import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideFilter;
import com.ericsson.cms.epgmgmt.client.model.enumeration.PGSortPropertyEnum;
import com.ericsson.cms.epgmgmt.client.rpc.IProgramGuideServiceAsync;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.Widget;

import java.util.Date;
import java.util.List;

public class ProgramGuideFilterPresenter implements Presenter {

	private UiProgramGuideFilter filter;
	private final IProgramGuideServiceAsync rpcService;
	private final HandlerManager eventBus;
	private final Display display;

	public ProgramGuideFilterPresenter(IProgramGuideServiceAsync rpcService, HandlerManager eventBus, Display view) {
		this.rpcService = rpcService;
		this.eventBus = eventBus;
		filter = new UiProgramGuideFilter();
		display = view;

	}

	public void go(final HasWidgets container) {
	}

	/**
	 * Reads each choice from the display in turn; duration is stored as the text of its Long key,
	 * so a view returning 2 sets "2".
	 */
	private void getScheduleByFilter() {

		filter.setAscending(display.isAscending());
		// If getDuration returns null, calling toString here throws a NullPointerException.
		filter.setDuration(display.getDuration().toString());
		filter.setHeadendId(display.getHeadEndId());
		filter.setSortType(display.getSort());
		filter.setStartDate(display.getStartDate());
	}

	/**
	 * The view contract this presenter reads from; ProgramGuideFilterView implements it.
	 */
	public interface Display {

		HasClickHandlers getShowScheduleButton();

		void setData(List<String> result);

		String getHeadEndId();

		Date getStartDate();

		String getTime();

		Long getDuration();

		PGSortPropertyEnum getSort();

		Boolean isAscending();

		Widget asWidget();

		String getHeadEndName();

	}
}
