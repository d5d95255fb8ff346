/*
 * Lazily created view for the MSO list. createWidget builds the MSOListPanel, and setWidgetAnchor
 * then forwards anchors to it under the Sites.MSO prefix that getAnchor also reports.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.sites.ui.client.mso.MSOListPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView;

import java.util.Map;

public class LazyMSOView extends LazyView {
    
    /** MSO panel **/
    private MSOListPanel widget = null;
    
    @SuppressWarnings("unused")
    private Map<String, String> info;
    
    public LazyMSOView() {
        
    }
    
    public LazyMSOView(Map<String, String> info) {
        
        this.info = info;
    }

    @Override
    protected void setWidgetAnchor(String anchor) {

        // The anchor is trimmed and prefixed, so " list" becomes "Sites.MSO.list". widget must
        // already have been created by createWidget, or this throws NullPointerException.
        widget.anchorChanged("Sites.MSO." + anchor.trim());
    }

    @Override
    protected Widget createWidget() {

        widget =  new MSOListPanel();
        return widget;
    }

    @Override
    public String getAnchor() {
        return "Sites.MSO";
    }


}
