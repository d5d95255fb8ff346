/*
 * Partner page configured by a PartnerType. Every anchor, blank or not, goes to a new
 * PartnerViewPanel built for that type with the shared header, and the panel interprets the anchor
 * itself.
 */
package com.ericsson.cms.epgmgmt.client;

import com.ericsson.cms.epgmgmt.client.model.enumeration.PartnerType;
import com.ericsson.cms.epgmgmt.client.partner.PartnerViewPanel;

/**
 * Base Lazy view for partner
 *
 */
public class LazyPartnerView extends EPGLazyView {
    /**
     * Fixed at construction and passed to every panel this view builds.
     */
    private final PartnerType partnerType;

    /**
     * Constructor
     * 
     * @param title
     * @param partnerType
     */
    public LazyPartnerView(String title, PartnerType partnerType) {
        super(title);
        this.partnerType = partnerType;
    }

    @Override
    protected void setWidgetAnchor(String anchor) {
        final PartnerViewPanel widget = new PartnerViewPanel(partnerType,
                getHeaderPanel());
        setBaseWidget(widget);
        // The panel is placed in the page before it receives the anchor.
        widget.anchorChanged(anchor);
    }
}
