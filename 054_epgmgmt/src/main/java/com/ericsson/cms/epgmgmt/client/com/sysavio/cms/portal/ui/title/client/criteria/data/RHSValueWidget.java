package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data;

import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.List;

public abstract class RHSValueWidget extends VerticalContainer{
    /**
     * Validates the widget
     * 
     * @return true or false if valid or not
     */
    public abstract boolean validate(); 
    
    /**
     * Returns a list of widget values
     * 
     * @return widget values in a list
     */
    public abstract List<String> getValues();
}
