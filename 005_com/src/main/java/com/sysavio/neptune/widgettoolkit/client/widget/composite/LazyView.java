package com.sysavio.neptune.widgettoolkit.client.widget.composite;

import com.google.gwt.user.client.ui.Widget;

/**
 * A view whose widget is built the first time it is shown, not when the menu is built. The anchor
 * (the part of the history token that names what the view shows) is handed to the view's widget
 * by {@link #setWidgetAnchor(String)}; an anchor that arrives before the widget is built waits
 * until it is.
 */
public abstract class LazyView {

    private Widget widget;

    private String pendingAnchor;

    /**
     * Builds the view's widget; called once.
     */
    protected abstract Widget createWidget();

    /**
     * @return the history token prefix of this view
     */
    public abstract String getAnchor();

    /**
     * Shows what the anchor names; called only once the widget is built.
     */
    protected void setWidgetAnchor(String anchor) {
    }

    public LazyViewWidgetFactory createLazyViewWidgetFactory() {
        return new LazyViewWidgetFactory(this);
    }

    /**
     * @return the view's widget, built on the first call
     */
    public Widget getWidget() {
        if (widget == null) {
            widget = createWidget();
            if (pendingAnchor != null) {
                String anchor = pendingAnchor;
                pendingAnchor = null;
                setWidgetAnchor(anchor);
            }
        }
        return widget;
    }

    /**
     * Hands the anchor to the widget, or keeps it until the widget is built.
     */
    public void changeAnchor(String anchor) {
        if (widget == null) {
            pendingAnchor = anchor;
        } else {
            setWidgetAnchor(anchor);
        }
    }
}
