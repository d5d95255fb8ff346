/*
 * Composite widget with no content of its own that exposes an anchor-change listener through a
 * getter and takes a reverse listener through a setter.
 */
package com.ericsson.cms.epgmgmt.client;

import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;

public class PublisherViewPanel extends Composite{
   private WidgetMenuItem.AnchorChangeListener anchorChangeListener;

   public WidgetMenuItem.AnchorChangeListener getAnchorChangeListener() {
      return anchorChangeListener;
   }

   public void setReverseAnchorChangeListener(WidgetMenuItem.AnchorChangeListener reverseAnchorChangeListener) {

   }
}
