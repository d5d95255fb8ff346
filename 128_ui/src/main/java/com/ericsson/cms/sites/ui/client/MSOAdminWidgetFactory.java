package com.ericsson.cms.sites.ui.client;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyViewWidgetFactory;

import java.util.Map;

/**
 * Widget factory for the MSO admin view
 *
 */
public class MSOAdminWidgetFactory extends LazyViewWidgetFactory {

	public MSOAdminWidgetFactory(Map<String, String> info) {
		// The view is created eagerly, but its widget is created only when the factory's view is
		// first shown.
		super(new LazyMSOView(info));
	}
}
