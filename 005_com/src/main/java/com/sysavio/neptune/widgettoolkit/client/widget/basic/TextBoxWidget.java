/*
 * Makes the GWT TextBox a toolkit widget through INeptuneWidget, adding starting text and a
 * placeholder hint written onto the input element.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.TextBox;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Single-line text input.
 */
public class TextBoxWidget extends TextBox implements INeptuneWidget {

    public TextBoxWidget() {
        super();
    }

    public TextBoxWidget(String text) {
        super();
        setText(text);
    }

    protected TextBoxWidget(Element element) {
        super(element);
    }

    /**
     * @param text the hint shown in the empty box
     */
    public void setPlaceHolder(String text) {
        // A null hint becomes an empty attribute, so a previous hint is cleared and null never
        // reaches setAttribute.
        getElement().setAttribute("placeholder", text == null ? "" : text);
    }
}
