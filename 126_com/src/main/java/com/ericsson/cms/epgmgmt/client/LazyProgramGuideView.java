/*
 * Defers building the program guide panel until the lazy view asks for it, then forwards anchor
 * changes to that panel. createWidget fetches the current security object from the application and
 * builds the panel with the stored info map, which stays null when the no-argument constructor is
 * used.
 */
package com.ericsson.cms.epgmgmt.client;

import com.ericsson.cms.epgmgmt.client.programguide.ProgramGuideViewPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView;

import java.util.Map;

/**
 * Program Guide Views LazyView
 */
public class LazyProgramGuideView extends LazyView {

	private ProgramGuideViewPanel widget = null;
	private Map<String, String> info;

	/**
	 * Constructor for program guide lazy view
	 */
	public LazyProgramGuideView() {
	}


	/**
	 * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView#getAnchor()
	 */
	@Override
	public String getAnchor() {
		return "#ProgramGuide.View";
	}

	/**
	 * Constructor for program guide lazy view
	 * @param info additional parameters
	 */
	public LazyProgramGuideView(Map<String, String> info) {
		this.info = info;
	}

	/**
	 * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView
	 * #setWidgetAnchor(java.lang.String)
	 */
	@Override
	protected void setWidgetAnchor(String anchor) {
		// Needs createWidget to have run first, since widget stays null until then and this call
		// would throw.
		widget.anchorChanged(anchor);
	}

	/**
	 * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView#createWidget()
	 */
	@Override
	protected Widget createWidget() {
		NeptuneSecurity security = NeptuneApplication.getApplication().getSecurity();
		widget = new ProgramGuideViewPanel(security, info);
		return widget;
	}
}
