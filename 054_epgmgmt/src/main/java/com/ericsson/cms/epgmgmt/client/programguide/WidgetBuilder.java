/*
 * Static factories for form widgets used in the program guide detail views: each creates the
 * widget with the given text and adds the CSS class that styles it, either the checkbox style or
 * the form label cell style.
 */
package com.ericsson.cms.epgmgmt.client.programguide;

import com.ericsson.cms.epgmgmt.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;

public class WidgetBuilder {

    /**
     * Build a CheckBox
     * 
     * @param label the check box label
     * @return a CheckBoxWidget
     */
    public static CheckBoxWidget buildCheckBox(String label) {
        CheckBoxWidget cbBoxWidget = new CheckBoxWidget(label);
        cbBoxWidget.addStyleName("epg-pg-detail-checkbox");
        return cbBoxWidget;
    }

    public static LabelWidget createFormLabel(String msg) {
        LabelWidget labelWidget = new LabelWidget(msg);
        labelWidget.addStyleName("nwt-FormContainer-label-cell");
        return labelWidget;
    }
}
