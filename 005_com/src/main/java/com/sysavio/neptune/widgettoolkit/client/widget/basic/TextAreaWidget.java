/*
 * Makes the GWT TextArea a toolkit widget through INeptuneWidget and adds a constructor that fills
 * in starting text.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.TextArea;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Multi-line text input.
 */
public class TextAreaWidget extends TextArea implements INeptuneWidget {

    public TextAreaWidget() {
        super();
    }

    public TextAreaWidget(String text) {
        // TextArea has no text constructor, so the text is set after a plain construction.
        super();
        setText(text);
    }

    /**
     * Lets subclasses wrap an existing textarea element.
     */
    protected TextAreaWidget(Element element) {
        super(element);
    }
}
