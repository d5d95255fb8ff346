/*
 * Builds a vertical panel with a clickable header panel above a content panel whose visibility
 * follows the open flag. A header click flips the flag through setOpen, which updates visibility
 * and the open or closed dependent style through applyState. setOpen then fires an OpenEvent or
 * CloseEvent, but only on a real change. The container starts closed. The convenience constructors
 * build the empty layout first, then put a label or a widget into the header.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.HasCloseHandlers;
import com.google.gwt.event.logical.shared.HasOpenHandlers;
import com.google.gwt.event.logical.shared.OpenEvent;
import com.google.gwt.event.logical.shared.OpenHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * A header and a content below it; a click on the header shows or hides the content. Open and
 * close events are fired with this container as source.
 */
public class DisclosureContainer extends Composite implements INeptuneWidget,
        HasOpenHandlers<DisclosureContainer>, HasCloseHandlers<DisclosureContainer> {

    private static final String STYLE_NAME = "nwt-DisclosureContainer";

    private final VerticalPanel main = new VerticalPanel();

    private final FocusPanel header = new FocusPanel();

    private final SimplePanel content = new SimplePanel();

    /**
     * False at start, so a new container is closed with its content hidden.
     */
    private boolean open;

    public DisclosureContainer() {
        initWidget(main);
        // The dependent names added by applyState are built from this primary name, e.g.
        // nwt-DisclosureContainer-closed.
        setStylePrimaryName(STYLE_NAME);
        main.add(header);
        main.add(content);
        header.addStyleName("header");
        content.addStyleName("content");
        header.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                setOpen(!open);
            }
        });
        // Styles the initial closed state directly, since setOpen(false) would return early here
        // without touching styles.
        applyState();
    }

    public DisclosureContainer(String headerText) {
        this();
        setHeader(new Label(headerText));
    }

    public DisclosureContainer(Widget header) {
        this();
        setHeader(header);
    }

    public void setHeader(Widget headerWidget) {
        header.setWidget(headerWidget);
    }

    public Widget getHeader() {
        return header.getWidget();
    }

    public void setContent(Widget widget) {
        content.setWidget(widget);
    }

    public Widget getContent() {
        return content.getWidget();
    }

    /**
     * Sets the content (same as {@link #setContent(Widget)}).
     */
    public void add(Widget widget) {
        setContent(widget);
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Shows or hides the content; fires an open or close event when the state changes.
     */
    public void setOpen(boolean isOpen) {
        // Prevents repeated events: setOpen(true) on an open container fires nothing.
        if (open == isOpen) {
            return;
        }
        open = isOpen;
        // State and styles are updated before firing, so handlers read the new isOpen and find the
        // content already shown or hidden.
        applyState();
        if (open) {
            OpenEvent.fire(this, this);
        } else {
            CloseEvent.fire(this, this);
        }
    }

    private void applyState() {
        content.setVisible(open);
        // Removes the opposite name first so only one of open and closed is on the widget.
        if (open) {
            removeStyleDependentName("closed");
            addStyleDependentName("open");
        } else {
            removeStyleDependentName("open");
            addStyleDependentName("closed");
        }
    }

    @Override
    public HandlerRegistration addOpenHandler(OpenHandler<DisclosureContainer> handler) {
        // Registered on this widget, which setOpen also passes as the event source.
        return addHandler(handler, OpenEvent.getType());
    }

    @Override
    public HandlerRegistration addCloseHandler(CloseHandler<DisclosureContainer> handler) {
        return addHandler(handler, CloseEvent.getType());
    }
}
