/*
 * Lazily builds an MSOListPanel for the view anchored at Sites.MSO and forwards anchor changes to
 * it under that prefix.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.sites.ui.client.mso.MSOListPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView;

import java.util.Map;

public class LazyMSOView extends LazyView
{
    private static final String ANCHOR_MSO = "Sites.MSO";
    /**
     * Null until createWidget runs; setWidgetAnchor dereferences it, so createWidget must be
     * called first.
     */
    private MSOListPanel widget = null;
    
    private Map<String, String> info;
    
    public LazyMSOView()
    {
        // intentionally empty
    }
    
    public LazyMSOView(Map<String, String> info)
    {
        this.info = info;
    }
    
    @Override
    protected void setWidgetAnchor(String anchor)
    {
        // An anchor of " list " becomes "Sites.MSO.list", and null becomes "Sites.MSO.".
        widget.anchorChanged(ANCHOR_MSO + "." + (anchor == null ? "" : anchor.trim()));
    }

    @Override
    protected Widget createWidget()
    {
        widget = new MSOListPanel();
        return widget;
    }
    
    @Override
    public String getAnchor()
    {
        return ANCHOR_MSO;
    }
}
