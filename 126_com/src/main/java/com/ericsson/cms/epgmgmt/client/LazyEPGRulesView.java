/*
 * Routes anchor changes for the rules view into one long-lived container. getInstance always
 * returns that container. Each listener from getAnchorChangeListener calls changeAnchor, which
 * chooses a view from the anchor text and puts a new instance in the container, or else shows an
 * alert; release empties the container.
 */
package com.ericsson.cms.epgmgmt.client;

import com.ericsson.cms.epgmgmt.client.rules.NormalizationDetailsView;
import com.ericsson.cms.epgmgmt.client.rules.RulesListViewPanel;
import com.ericsson.cms.epgmgmt.client.rules.ValidationDetailsView;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

public class LazyEPGRulesView implements WidgetFactory {
	private static final String ANCHOR_ID_PREFIX = "Edit?id=";
	private static final String ANCHOR_NORM_CREATE = "Normalization.Create";
	private static final String ANCHOR_VALID_CREATE = "Validation.Create";
	private SimpleContainer baseWidget = new SimpleContainer();

	/**
	 * An AnchorChangeListener for Rules
	 */
	public WidgetMenuItem.AnchorChangeListener getAnchorChangeListener() {
		// A new listener object on each call, but all of them drive the same container.
		return new WidgetMenuItem.AnchorChangeListener() {

			public void anchorChanged(String anchor) {
				changeAnchor(anchor);
			}
		};
	}

	/**
	 * changes Anchor for EPG Rules
	 * @param anchor current anchor value
	 */
	private void changeAnchor(String anchor) {
		// Only the blank test trims; the prefix tests below use the raw anchor, so " Edit?id=5"
		// with a leading space ends in "Invalid URL".
		if ((anchor == null) || (anchor.trim().length() == 0)) {
			this.baseWidget.setWidget(new RulesListViewPanel());
		}
		// Edit: only the id is validated, no view is shown yet
		else if ( anchor.startsWith(ANCHOR_ID_PREFIX) ) {
			String idStr = anchor.substring(ANCHOR_ID_PREFIX.length());
			try {
				// Only parsing is checked: "Edit?id=42" passes silently, while "Edit?id=",
				// "Edit?id=4x" or a number beyond the long range throws and triggers the alert.
				Long.parseLong(idStr);
			} catch (Exception wrongId) {
				Window.alert("Invalid id.");
			}
		}
		// Create Normalization Rule View
		else if (anchor.startsWith(ANCHOR_NORM_CREATE)) {
			this.baseWidget.setWidget(new NormalizationDetailsView());
		}
		// Create Validation Rule View
		else if (anchor.startsWith(ANCHOR_VALID_CREATE)) {
			this.baseWidget.setWidget(new ValidationDetailsView());
		}
		else {
			Window.alert("Invalid URL");
		}
	}

	/**
	 * @see com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory#getInstance()
	 */
	public Widget getInstance() {
		return baseWidget;
	}

	/**
	 * @see com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory
	 * 		#release(com.google.gwt.user.client.ui.Widget)
	 */
	public void release(Widget widget) {
		this.baseWidget.clear();
	}
}
