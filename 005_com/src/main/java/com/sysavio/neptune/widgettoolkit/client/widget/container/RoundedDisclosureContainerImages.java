/*
 * Resource bundle of the two header icons, each bound through @Source to a PNG file found beside
 * this interface.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

/**
 * Icons of the rounded disclosure container's header.
 */
public interface RoundedDisclosureContainerImages extends ClientBundle {

    @Source("disclosurePanelOpen.png")
    ImageResource disclosurePanelOpen();

    @Source("disclosurePanelClosed.png")
    ImageResource disclosurePanelClosed();
}
