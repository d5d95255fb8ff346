/*
 * Flow panel marked as a toolkit widget, adding no behavior beyond the FlowPanel it extends.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.FlowPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Lets its widgets flow like text.
 */
public class FlowContainer extends FlowPanel implements INeptuneWidget {

    public FlowContainer() {
        super();
    }
}
