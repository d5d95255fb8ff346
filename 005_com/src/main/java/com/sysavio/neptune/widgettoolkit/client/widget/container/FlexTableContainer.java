package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.FlexTable;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Table whose rows and cells are made as they are set.
 */
public class FlexTableContainer extends FlexTable implements INeptuneWidget {

    public FlexTableContainer() {
        super();
    }
}
