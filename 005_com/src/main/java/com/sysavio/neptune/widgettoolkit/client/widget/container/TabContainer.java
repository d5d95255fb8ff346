package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.TabPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Shows one of its widgets at a time, chosen by a row of tabs.
 */
public class TabContainer extends TabPanel implements INeptuneWidget {

    public TabContainer() {
        super();
    }
}
