/*
 * Disclosure container whose header is a row holding an icon and then the caller's header widget.
 * The icons come from a ClientBundle, created through GWT.create unless one is passed in. Open and
 * close handlers swap the icon to follow changes made through setOpen. The last constructor does
 * all the work; the others only fill in defaults, which are closed and a label for a text header.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.OpenEvent;
import com.google.gwt.event.logical.shared.OpenHandler;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

/**
 * Disclosure container with a rounded header that shows an open/closed icon before the header
 * widget.
 */
public class RoundedDisclosureContainer extends DisclosureContainer {

    private static final String STYLE_NAME = "nwt-RoundedDisclosureContainer";

    public RoundedDisclosureContainer(String headerText) {
        this(headerText, false);
    }

    public RoundedDisclosureContainer(String headerText, boolean isOpen) {
        this(new Label(headerText), isOpen);
    }

    public RoundedDisclosureContainer(Widget header) {
        this(header, false);
    }

    public RoundedDisclosureContainer(Widget header, boolean isOpen) {
        this((RoundedDisclosureContainerImages) GWT.create(RoundedDisclosureContainerImages.class), header, isOpen);
    }

    public RoundedDisclosureContainer(final RoundedDisclosureContainerImages images, Widget header, boolean isOpen) {
        setStylePrimaryName(STYLE_NAME);
        // Starts with the closed icon because the superclass constructor leaves the container
        // closed.
        final Image icon = new Image(images.disclosurePanelClosed());
        HorizontalPanel row = new HorizontalPanel();
        row.addStyleName("label");
        row.setSpacing(3);
        row.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        row.add(icon);
        row.add(header);
        // The row replaces the whole header, so the header widget sits inside it rather than
        // directly in the header panel.
        setHeader(row);
        // Handlers are added before setOpen below so the initial state can reach them.
        addOpenHandler(new OpenHandler<DisclosureContainer>() {
            @Override
            public void onOpen(OpenEvent<DisclosureContainer> event) {
                icon.setResource(images.disclosurePanelOpen());
            }
        });
        addCloseHandler(new CloseHandler<DisclosureContainer>() {
            @Override
            public void onClose(CloseEvent<DisclosureContainer> event) {
                icon.setResource(images.disclosurePanelClosed());
            }
        });
        // With true, this fires OpenEvent and the handler shows the open icon; with false nothing
        // changes and the closed icon stays.
        setOpen(isOpen);
    }
}
