/*
 * Shows a string value as an image whose URL is the thumbnail page, with the value passed as that
 * page's query parameter. setViewValue writes to the widget, so preInitialValueSet must already
 * have created it.
 */
package com.ericsson.cms.me.client.view.metadatadeconflict.viewwidget;

import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.ViewBase;

public class ImageView extends ViewBase<String> {
	private ImageWidget widget; // NOPMD
	private String viewValue; // NOPMD

	public ImageView(String value) {
		super(value);
	}

	@Override
	public Widget getWidget() {
		return widget;
	}

	public void release() {
	}

	@Override
	protected String getViewValue() {
		return viewValue;
	}

	@Override
	protected void setViewValue(String value) {
		// The value is passed encoded as the url parameter of the thumbnail page.
		viewValue = value;
		// A null value is concatenated as is, so the parameter text becomes null; any other value
		// is query-encoded first.
		widget.setUrl("cms_me_ui/jsps/thumbnail.jsp?url=" + (value == null ? value : URL.encodeQueryString(value)));
	}

	protected void preInitialValueSet() {
		widget = new ImageWidget();
	}
}
