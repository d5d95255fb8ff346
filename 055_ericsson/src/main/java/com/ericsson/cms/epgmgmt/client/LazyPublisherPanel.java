/*
 * Lazily builds the publisher view panel from the current application security and an optional
 * info map, and forwards anchor changes to it under the #Publisher.View anchor.
 */
package com.ericsson.cms.epgmgmt.client;

import com.ericsson.cms.epgmgmt.client.publisher.PublisherViewPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView;

import java.util.Map;

public class LazyPublisherPanel extends LazyView {
    
    private PublisherViewPanel publisherPanel;

    private Map<String, String> info;
    
    public LazyPublisherPanel() {
        publisherPanel = null;
   }
    
    /**
     * Constructor
     * 
     * @param info
     */
    public LazyPublisherPanel(final Map<String, String> info) {
        this.info = info;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getAnchor() {
        return "#" + "Publisher" + ".View";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setWidgetAnchor(String anchor) {
        // Relies on createWidget having assigned publisherPanel; before that call the field is
        // null.
        publisherPanel.anchorChanged(anchor);
        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Widget createWidget() {
        // Security is read when the panel is built, not when this object is constructed.
        NeptuneSecurity security = NeptuneApplication.getApplication().getSecurity();
        publisherPanel = new PublisherViewPanel(security, info);
        return publisherPanel;
    }

}
