package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.PasswordTextBox;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Text input that hides what is typed.
 */
public class PasswordTextBoxWidget extends PasswordTextBox implements INeptuneWidget {

    public PasswordTextBoxWidget() {
        super();
    }
}
