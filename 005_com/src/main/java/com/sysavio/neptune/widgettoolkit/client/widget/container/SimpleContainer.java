/*
 * Simple panel marked as a toolkit widget; it can be created empty or with its single child passed
 * to the panel constructor.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Holds one widget.
 */
public class SimpleContainer extends SimplePanel implements INeptuneWidget {

    public SimpleContainer() {
        super();
    }

    public SimpleContainer(Widget child) {
        super(child);
    }
}
