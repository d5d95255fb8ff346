package com.ericsson.cms.epgmgmt.client.widget;

import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.ViewBase;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

/**
 * Used as a view in the grid which can contain more than one widget.
 * 
 * 
 */
public class CustomizableHorizontalView extends ViewBase<String> {
    /** default horizontal panel, representing this view */
    private HorizontalContainer container = new HorizontalContainer();
    
    /** the internal value for this view */
    private String            value;

    /**
     * Contructor.
     * 
     * @param value
     *            the view value
     */
    public CustomizableHorizontalView(String value) {
        super(value);
        container.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        // Stores the argument directly, so getViewValue returns it whether or not the base class
        // called setViewValue.
        this.value = value;
    }

    /**
     * Default constructor.
     */
    public CustomizableHorizontalView() {
        // Starts with an empty string as the value.
        this("");
    }

    public Widget getWidget() {
        return container;
    }

    /**
     * Retrieve the internal container.
     * 
     * @return the horizontal container
     */
    public HorizontalContainer getContainer() {
        return container;
    }

    public void release() {
 
    }
    
    @Override
    protected String getViewValue() {
        return value;
    }

    @Override
    protected void setViewValue(String value) {
        // Only stored. The widgets in container are not changed, so callers must update them
        // themselves.
        this.value = value;
    }

    /**
     * Empty, because container comes from its own field initializer.
     */
    protected void preInitialValueSet() {
    }
}
