/*
 * Scroll panel marked as a toolkit widget; it can be created empty or already holding one child,
 * as ScrollPanel allows.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Holds one widget and scrolls it.
 */
public class ScrollContainer extends ScrollPanel implements INeptuneWidget {

    public ScrollContainer() {
        super();
    }

    public ScrollContainer(Widget child) {
        super(child);
    }
}
