/*
 * Table cell view for a fixed image address; each getWidget call builds a new ImageWidget, so
 * repeated calls yield distinct widgets.
 */
package com.ericsson.cms.epgmgmt.client.widget;

import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;

public class ImageView implements View<Image> {
    private final String url;

    public ImageView(String url) {
        this.url = url;
    }

    @Override
    public Widget getWidget() {
        return new ImageWidget(url);
    }

    @Override
    public void release() {

    }

    @Override
    public String getStyleName() {

        return null;
    }

}
