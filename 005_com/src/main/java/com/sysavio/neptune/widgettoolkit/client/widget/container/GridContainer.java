package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.Grid;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Table of a fixed number of rows and columns.
 */
public class GridContainer extends Grid implements INeptuneWidget {

    public GridContainer() {
        super();
    }

    public GridContainer(int rows, int columns) {
        super(rows, columns);
    }
}
