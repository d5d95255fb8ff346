/*
 * Renders a Boolean table value as a check box inside a full-width horizontal panel, so the box
 * can sit left, centred or right in its cell; value reads and writes go straight to the check box.
 */
package com.ericsson.cms.epgmgmt.client.widget;

import com.google.gwt.user.client.ui.HasHorizontalAlignment.HorizontalAlignmentConstant;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.ViewBase;

/**
 * A table cell showing a check box, aligned in its cell (e.g. centred), enabled or greyed out.
 */
public class AlignableCheckBoxView extends ViewBase<Boolean> {

    /**
     * No field initializer here or on panel: one would run after the super constructor and null
     * what preInitialValueSet built.
     */
    private CheckBoxWidget checkbox;

    private HorizontalPanel panel;

    public AlignableCheckBoxView(Boolean value, boolean isEnable, HorizontalAlignmentConstant alignment) {
        super(value);
        // both are made in preInitialValueSet, which the super constructor calls
        checkbox.setEnabled(isEnable);
        panel.setCellHorizontalAlignment(checkbox, alignment);
    }

    public CheckBoxWidget getCheckbox() {
        return checkbox;
    }

    @Override
    public Widget getWidget() {
        return panel;
    }

    @Override
    protected Boolean getViewValue() {
        return checkbox.getValue();
    }

    @Override
    protected void setViewValue(Boolean value) {
        checkbox.setValue(value);
    }

    /**
     * Runs inside super(value), before this class's constructor body, so it cannot see the
     * constructor arguments.
     */
    protected void preInitialValueSet() {
        checkbox = new CheckBoxWidget();
        panel = new HorizontalPanel();
        panel.setWidth("100%");
        panel.add(checkbox);
    }
}
