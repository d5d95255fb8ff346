/*
 * Builds an animated popup with a glass overlay that shows one schedule by wrapping a
 * ScheduleDetailsPanel, then applies the schedule popup style, its title and full width.
 */
package com.ericsson.cms.epgmgmt.client.programguide;

import com.ericsson.cms.epgmgmt.client.model.UiSchedule;

public class ScheduleDetailsPopup extends BasePopupPanel {

	private static final String POPUP_PANEL_STYLE = "epg-Schedule-PopupPanel";

	public ScheduleDetailsPopup(final UiSchedule schedule) {

		super(true);

		setGlassEnabled(true);

		setAnimationEnabled(true);

		ScheduleDetailsPanel showPanel = new ScheduleDetailsPanel(schedule);

		setWidget(showPanel);

		setStyleName(POPUP_PANEL_STYLE);

		setTitle("Schedule");
		
		setWidth("100%");

	}

}
