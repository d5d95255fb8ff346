/*
 * Makes the GWT Label a toolkit widget through INeptuneWidget. Text is shown as plain text, not
 * markup, and wordWrap sets whether it wraps.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.Label;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Text label of the toolkit.
 */
public class LabelWidget extends Label implements INeptuneWidget {

    public LabelWidget() {
        super();
    }

    public LabelWidget(String text) {
        super(text);
    }

    public LabelWidget(String text, boolean wordWrap) {
        super(text, wordWrap);
    }
}
