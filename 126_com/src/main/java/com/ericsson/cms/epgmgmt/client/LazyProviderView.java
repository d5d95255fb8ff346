/*
 * Defers building the provider panel until the lazy view asks for it, reports "#Provider.View" as
 * its anchor and passes later anchor changes to the panel. The panel is built with the
 * application's security object at creation time and the info map, which is null unless the map
 * constructor was used.
 */
package com.ericsson.cms.epgmgmt.client;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView;

import java.util.Map;

/**
 * Provider Views LazyView
 */
public class LazyProviderView extends LazyView {

	private ProviderViewPanel widget = null;
	private Map<String, String> info;

	/**
	 * Constructor for LazyProviderView
	 */
	public LazyProviderView() {
	}


	/**
	 * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView#getAnchor()
	 */
	@Override
	public String getAnchor() {
		return "#Provider.View";
	}

	/**
	 * Constructor for LazyProviderView
	 * @param info provider info object as a Map
	 */
	public LazyProviderView(Map<String, String> info) {
		this.info = info;
	}

	/**
	 * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView
	 * #setWidgetAnchor(java.lang.String)
	 */
	@Override
	protected void setWidgetAnchor(String anchor) {
		// Throws if called before createWidget, because widget is null until the panel is built.
		widget.anchorChanged(anchor);
	}

	/**
	 * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView#createWidget()
	 */
	@Override
	protected Widget createWidget() {
		NeptuneSecurity security = NeptuneApplication.getApplication().getSecurity();
		widget = new ProviderViewPanel(security, info);
		return widget;
	}
}
