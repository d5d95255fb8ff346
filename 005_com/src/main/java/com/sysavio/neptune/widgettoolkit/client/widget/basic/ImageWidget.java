/*
 * Makes the GWT Image a toolkit widget through INeptuneWidget. It can start empty, load from a
 * URL, or show a compile-time bundled ImageResource.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Image;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Image of the toolkit.
 */
public class ImageWidget extends Image implements INeptuneWidget {

    public ImageWidget() {
        super();
    }

    public ImageWidget(String url) {
        super(url);
    }

    public ImageWidget(ImageResource resource) {
        super(resource);
    }
}
