/*
 * Makes the GWT MenuBar a toolkit widget through INeptuneWidget. The no-argument form builds a
 * horizontal bar, and passing true builds a vertical one.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.MenuBar;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Menu bar; vertical for drop-down menus.
 */
public class MenuBarWidget extends MenuBar implements INeptuneWidget {

    public MenuBarWidget() {
        super();
    }

    public MenuBarWidget(boolean vertical) {
        super(vertical);
    }
}
