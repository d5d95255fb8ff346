/*
 * Dialog box marked as a toolkit widget; each constructor passes its auto-hide and modal flags
 * straight to the DialogBox constructor of the same shape.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.DialogBox;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Dialog box with a caption, on top of the page.
 */
public class DialogBoxContainer extends DialogBox implements INeptuneWidget {

    public DialogBoxContainer() {
        super();
    }

    public DialogBoxContainer(boolean autoHide) {
        super(autoHide);
    }

    public DialogBoxContainer(boolean autoHide, boolean modal) {
        super(autoHide, modal);
    }
}
