/*
 * Supplies a table View that shows the image at a URL fixed at construction. getWidget creates a
 * new ImageWidget on each call, so callers never share a widget, while release does nothing and
 * getStyleName returns null.
 */
package com.ericsson.cms.epgmgmt.client.rules;

import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;

/**
 * An image View that wraps an ImageWidget instance.
 * 
 */
class ImageView implements View<Image> {

   private final String url;

   public ImageView(String url) {
      this.url = url;
   }

   @Override
   public Widget getWidget() {
      return new ImageWidget(url);
   }

   @Override
   public void release() {
   }

   @Override
   public String getStyleName() {
      return null;
   }

}
