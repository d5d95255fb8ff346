/*
 * Makes the GWT RadioButton a toolkit widget through INeptuneWidget. Every constructor needs a
 * name, because buttons sharing a name form one group in which checking one unchecks the others.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.RadioButton;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Radio button; buttons of one group share the name.
 */
public class RadioButtonWidget extends RadioButton implements INeptuneWidget {

    public RadioButtonWidget(String name) {
        super(name);
    }

    public RadioButtonWidget(String name, String label) {
        super(name, label);
    }

    public RadioButtonWidget(String name, String label, boolean asHTML) {
        super(name, label, asHTML);
    }
}
