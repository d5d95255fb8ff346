/*
 * Makes the GWT CheckBox a toolkit widget through INeptuneWidget. The constructors forward to
 * CheckBox, and with asHTML true the label is set as HTML rather than plain text.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.CheckBox;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Check box with an optional label.
 */
public class CheckBoxWidget extends CheckBox implements INeptuneWidget {

    public CheckBoxWidget() {
        super();
    }

    public CheckBoxWidget(String label) {
        super(label);
    }

    public CheckBoxWidget(String label, boolean asHTML) {
        super(label, asHTML);
    }
}
