/*
 * Builds a view heading as a horizontal row with an image slot followed by a title label, both
 * centred vertically. Widgets added later through the inherited add go after the title. setImage
 * replaces whatever image the slot held.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite;

import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.SimplePanel;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;

/**
 * Heading of a view: an optional icon and the title; further widgets added go after the title.
 */
public class HeaderPanel extends HorizontalPanel implements INeptuneWidget {

    private static final String STYLE_NAME = "nwt-HeaderPanel";

    private final SimplePanel imageHolder = new SimplePanel();

    private final LabelWidget label = new LabelWidget();

    public HeaderPanel(String title) {
        setStyleName(STYLE_NAME);
        setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        imageHolder.addStyleName("image");
        label.addStyleName("label");
        // The image holder is added first and stays even while empty, so a later setImage puts the
        // icon before the title without reordering.
        add(imageHolder);
        add(label);
        setLabel(title);
    }

    public void setLabel(String title) {
        label.setText(title);
    }

    public LabelWidget getLabel() {
        return label;
    }

    public void setImage(Image image) {
        imageHolder.setWidget(image);
    }
}
