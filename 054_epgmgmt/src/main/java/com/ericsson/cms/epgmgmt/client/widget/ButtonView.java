package com.ericsson.cms.epgmgmt.client.widget;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.ViewBase;

/**
 * Used to display a button in a data grid.
 * 
 * 
 */
public class ButtonView extends ViewBase<String> {
    
    /** the internal button widget */
    private ButtonWidget widget;

    /**
     * Contructor.
     * 
     * @param value the view value
     * @param isEnable the enable flag
     */
    public ButtonView(String value, boolean isEnable) {
        super(value);
        // widget has no field initializer. A field initializer would run after super() and
        // overwrite a widget that preInitialValueSet created.
        widget.setEnabled(isEnable);
    }

    public Widget getWidget() {
        return widget;
    }

    public void release() {
 
    }
    
    @Override
    protected String getViewValue() {
        return widget.getText();
    }

    @Override
    protected void setViewValue(String value) {
        widget.setText(value);
    }

    protected void preInitialValueSet() {
        // This is the only place widget is assigned, and getWidget and the view value methods all
        // depend on it.
        widget = new ButtonWidget();
    }

}
