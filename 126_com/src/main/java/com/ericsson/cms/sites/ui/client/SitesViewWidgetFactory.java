package com.ericsson.cms.sites.ui.client;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyViewWidgetFactory;

import java.util.Map;

/**
 * Sites specific lazy view widget factory.
 *
 */
@SuppressWarnings("javadoc")
public class SitesViewWidgetFactory extends LazyViewWidgetFactory
{
   /**
    * Constructor.
    * 
    * @param info information passed on to the sites view
    */
   public SitesViewWidgetFactory(Map<String, String> info)
   {
      // The view gets the info map and is built by the lazy factory, not here.
      super(new LazySitesView(info));
   }
}
