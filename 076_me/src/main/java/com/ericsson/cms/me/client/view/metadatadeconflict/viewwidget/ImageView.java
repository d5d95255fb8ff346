package com.ericsson.cms.me.client.view.metadatadeconflict.viewwidget;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.ViewBase;

public class ImageView extends ViewBase<String> {
	private ImageWidget widget; // NOPMD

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
		return widget.getUrl();
	}

	@Override
	protected void setViewValue(String value) {
		// The value is passed unencoded as the url parameter of the thumbnail page.
		widget.setUrl("cms_me_ui/jsps/thumbnail.jsp?url=" + value);
	}

	protected void preInitialValueSet() {
		// Creates the widget before the base constructor sets the initial value, since
		// setViewValue dereferences it.
		widget = new ImageWidget();
	}
}
