/*
 * Provides the publisher menu view, which EPGComponent wraps in a LazyViewWidgetFactory:
 * createWidget builds a PartnerViewPanel for the Receiver partner type with the application's
 * current security model, and setWidgetAnchor passes later anchor changes on to that panel.
 */
package com.ericsson.cms.epgmgmt.client;

import com.ericsson.cms.epgmgmt.client.model.enumeration.PartnerType;
import com.ericsson.cms.epgmgmt.client.partner.PartnerViewPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView;

/**
 * Lazy view factory for publishers
 */
public class LazyPublisherPanel extends LazyView {

  private PartnerViewPanel publisherPanel = null;

  /**
   * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView#getAnchor()
   */
  @Override
  public String getAnchor() {
    return "#EPG Receiver.View";
  }

  @Override
  protected void setWidgetAnchor(String anchor) {
    // Relies on createWidget having run first, since publisherPanel stays null until then.
    publisherPanel.anchorChanged(anchor);
  }

  /**
   * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView#createWidget()
   */
  @Override
  protected Widget createWidget() {
    NeptuneSecurity security = NeptuneApplication.getApplication().getSecurity();
    publisherPanel = new PartnerViewPanel(PartnerType.Receiver, security);
    return publisherPanel;
  }
}
