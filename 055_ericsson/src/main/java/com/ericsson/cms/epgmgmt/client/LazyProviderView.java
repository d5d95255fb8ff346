/*
 * Lazily builds the provider view panel from the current application security and the info map
 * given at construction, and forwards anchor changes to it under the #Provider.View anchor.
 */
package com.ericsson.cms.epgmgmt.client;

import com.ericsson.cms.epgmgmt.client.provider.ProviderViewPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView;

import java.util.Map;

public class LazyProviderView extends LazyView {

    private ProviderViewPanel widget;

    private Map<String, String> info;

    /**
     * Default constructor
     */
    public LazyProviderView() {
        widget = null;
    }

    /**
     * Constructor
     * 
     * @param info
     */
    public LazyProviderView(final Map<String, String> info) {
        this.info = info;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAnchor() {
        return "#" + "Provider" + ".View";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setWidgetAnchor(String anchor) {
        // Needs createWidget to have run first, because only createWidget assigns widget; the
        // default constructor leaves both fields unset.
        widget.anchorChanged(anchor);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Widget createWidget() {
        NeptuneSecurity security = NeptuneApplication.getApplication().getSecurity();
        widget = new ProviderViewPanel(security, info);
        return widget;
    }

}
