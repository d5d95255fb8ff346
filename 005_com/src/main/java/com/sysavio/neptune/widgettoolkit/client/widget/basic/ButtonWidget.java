/*
 * Wraps the GWT Button as a toolkit widget through INeptuneWidget. Each constructor only passes
 * its arguments to the matching Button constructor, and the handler one also registers a click
 * handler.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Push button of the toolkit.
 */
public class ButtonWidget extends Button implements INeptuneWidget {

    public ButtonWidget() {
        super();
    }

    public ButtonWidget(String html) {
        super(html);
    }

    public ButtonWidget(String html, ClickHandler handler) {
        super(html, handler);
    }
}
