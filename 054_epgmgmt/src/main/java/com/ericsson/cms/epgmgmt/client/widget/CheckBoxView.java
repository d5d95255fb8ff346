package com.ericsson.cms.epgmgmt.client.widget;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.ViewBase;

/**
 * Used to display a check box in a data grid.
 * 
 * 
 */
public class CheckBoxView extends ViewBase<Boolean> {
    
    /** representing the check box widget */
    private CheckBoxWidget widget;

    /**
     * Contructor.
     * 
     * @param value the view value
     * @param isEnable the enable flag
     */
    public CheckBoxView(Boolean value, boolean isEnable) {
        super(value);
        // widget has no field initializer. A field initializer would run after super() and
        // overwrite the check box that preInitialValueSet created.
        widget.setEnabled(isEnable);
    }

    public Widget getWidget() {
        return widget;
    }

    public void release() {
 
    }
    
    @Override
    protected Boolean getViewValue() {
        // Returns the Boolean held by the check box widget.
        return widget.getValue();
    }

    @Override
    protected void setViewValue(Boolean value) {
        widget.setValue(value);
    }

    protected void preInitialValueSet() {
        // This is the only place widget is assigned, and every other method uses it.
        widget = new CheckBoxWidget();
    }

}
