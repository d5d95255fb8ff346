package com.ericsson.cms.epgmgmt.client;

import com.ericsson.cms.epgmgmt.client.model.enumeration.PartnerType;
import com.ericsson.cms.epgmgmt.client.partner.PartnerViewPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView;

/**
 * Lazy view factory for providers
 */
public class LazyProviderView extends LazyView {

  private PartnerViewPanel widget = null;

  /*
   * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView#getAnchor()
   */
  @Override
  public String getAnchor() {
    return "#EPG Provider.View";
  }

  /**
   * Override to pass 'anchor' to the partner view widget.
   *
   * @param anchor Anchor string (without the '#')
   */
  @Override
  protected void setWidgetAnchor(String anchor) {
    // widget is set only in createWidget, so this relies on the base class creating the widget
    // before forwarding any anchor; otherwise it throws a NullPointerException.
    widget.anchorChanged(anchor);
  }

  /*
   * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView#createWidget()
   */
  @Override
  protected Widget createWidget() {

    NeptuneSecurity security = NeptuneApplication.getApplication().getSecurity();
    // The panel is kept in a field so later anchor changes can be routed to it.
    widget = new PartnerViewPanel(PartnerType.Provider, security);
    return widget;
  }
}
