/*
 * Makes the GWT DateBox, a text box with a pop-up date picker, a toolkit widget through
 * INeptuneWidget.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.datepicker.client.DateBox;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Date input with a date picker.
 */
public class DateBoxWidget extends DateBox implements INeptuneWidget {

    public DateBoxWidget() {
        super();
    }
}
