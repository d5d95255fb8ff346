/*
 * Wraps a new LazyProviderView as the widget factory behind EPGComponent's provider menu item.
 */
package com.ericsson.cms.epgmgmt.client;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyViewWidgetFactory;

/**
 * Lazy view factory for providers
 */
public class ProviderViewWidgetFactory extends LazyViewWidgetFactory {

  public ProviderViewWidgetFactory() {
    super(new LazyProviderView());
  }
}
