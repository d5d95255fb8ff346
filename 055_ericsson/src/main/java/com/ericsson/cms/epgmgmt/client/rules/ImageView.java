/*
 * Table-cell view that shows an image from the URL given at construction. Each getWidget call
 * builds a new ImageWidget, and release has nothing to free because no widget is kept.
 */
package com.ericsson.cms.epgmgmt.client.rules;

import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;

class ImageView implements View<Image> {
	
	String url;
	
	public ImageView(String imageUrl) {
		url = imageUrl;
	}

	@Override
	public Widget getWidget() {
		ImageWidget statusImage = new ImageWidget(url);
		return statusImage;
	}

	@Override
	public void release() {
		// nothing to do
	}

	@Override
	public String getStyleName() {
		return null;
	}

}
