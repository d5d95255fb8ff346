package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.PopupPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Pops its widget up over the page; an auto-hiding one closes on a click outside.
 */
public class PopupContainer extends PopupPanel implements INeptuneWidget {

    public PopupContainer() {
        super();
    }

    public PopupContainer(boolean autoHide) {
        super(autoHide);
    }

    public PopupContainer(boolean autoHide, boolean modal) {
        super(autoHide, modal);
    }
}
