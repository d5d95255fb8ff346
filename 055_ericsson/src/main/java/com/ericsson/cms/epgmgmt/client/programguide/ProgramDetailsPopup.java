/*
 * Builds an animated popup with a glass overlay that shows one program by wrapping a
 * ProgramDetailsPanel built from it, with the program popup style and title.
 */
package com.ericsson.cms.epgmgmt.client.programguide;

import com.ericsson.cms.epgmgmt.client.model.UiProgram;

public class ProgramDetailsPopup extends BasePopupPanel {

	private static final String POPUP_PANEL_STYLE = "epg-Program-PopupPanel";

	public ProgramDetailsPopup(final UiProgram program) {

		super(true);

		setGlassEnabled(true);

		setAnimationEnabled(true);

		setStyleName(POPUP_PANEL_STYLE);

		setTitle("Program");

		ProgramDetailsPanel showPanel = new ProgramDetailsPanel(program);

		setWidget(showPanel);

	}

}
