/*
 * Creates a CategoryViewPanel from the application's security object and the stored info map,
 * keeps it, and forwards anchor changes to it. The anchor it reports is "#" joined to
 * CATEGORY_VIEW_ANCHOR.
 */
package com.ericsson.cms.categorymgmt.client;

import com.ericsson.cms.categorymgmt.client.model.UIConstants;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView;

import java.util.Map;

/**
 * This class is used lazy load CategoryView class and initialize with
 * its menu anchor.
 * 
 */
public class LazyCategoryView extends LazyView
{

    private CategoryViewPanel widget     = null;
    private Map<String, String> info;
    
    
    /**
     * With this constructor info stays null and is passed to the panel as null.
     */
    public LazyCategoryView() {
    	
    }
    
    public LazyCategoryView(Map<String,String> info) { 
    	
    	this.info = info;
    }
    
    protected void setWidgetAnchor(String anchor)
    {
        // The widget is set only in createWidget, so that must have run before this is called.
        widget.anchorChanged(anchor);        
    }

    @Override
    protected Widget createWidget()
    {
        NeptuneSecurity security = NeptuneApplication.getApplication().getSecurity();
        widget = new CategoryViewPanel(security, info);
        return widget;
    }

    @Override
    public String getAnchor()
    {
        // Gives "#CategoryManager.View".
        return "#" + UIConstants.CATEGORY_VIEW_ANCHOR;
    }

}
