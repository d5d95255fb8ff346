package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Lays its widgets out in one column.
 */
public class VerticalContainer extends VerticalPanel implements INeptuneWidget {

    public VerticalContainer() {
        super();
    }
}
