package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.HorizontalPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Lays its widgets out in one row.
 */
public class HorizontalContainer extends HorizontalPanel implements INeptuneWidget {

    public HorizontalContainer() {
        super();
    }
}
