/*
 * Shows a string value in a label built in preInitialValueSet, which the base constructor runs
 * before setting the first value.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label;

import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.ViewBase;

/**
 * Cell showing a text.
 */
public class LabelStringView extends ViewBase<String> {

    /**
     * Has no initializer: one would run after the super constructor and overwrite the label built
     * there.
     */
    private Label label;

    public LabelStringView(String value) {
        super(value);
    }

    @Override
    protected void preInitialValueSet() {
        label = new Label();
    }

    @Override
    protected String getViewValue() {
        return label.getText();
    }

    @Override
    protected void setViewValue(String value) {
        label.setText(value == null ? "" : value);
    }

    @Override
    public Widget getWidget() {
        return label;
    }
}
