package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.InlineLabel;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Label that flows in the line of text (a span).
 */
public class InlineLabelWidget extends InlineLabel implements INeptuneWidget {

    public InlineLabelWidget() {
        super();
    }

    public InlineLabelWidget(String text) {
        super(text);
    }
}
