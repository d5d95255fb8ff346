package com.sysavio.neptune.widgettoolkit.client.application;

import com.google.gwt.user.client.ui.Widget;

/**
 * Creates the widget a menu item shows; the portal calls release when the widget is taken off
 * the page.
 */
public interface WidgetFactory {

    Widget getInstance();

    void release(Widget widget);
}
