package com.ericsson.cms.epgmgmt.client;

import com.ericsson.cms.epgmgmt.client.task.EPGJobListViewPanel;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

/**
 * Lazy view factory for the EPG jobs list widget
 */
public class LazyJobListView implements WidgetFactory {
  private final SimpleContainer container = new SimpleContainer();

  /**
   * Constructor
   */
  public LazyJobListView() {}

  /**
   * Plumbing helper method. Receives a anchor listener that handles the anchor '#' hash portion of the anchor.
   *
   * @return AnchorChangeListener
   */
  public WidgetMenuItem.AnchorChangeListener getAnchorChangeListener() {
    return new WidgetMenuItem.AnchorChangeListener() {
      @Override
      public void anchorChanged(String anchor) {
        changeAnchor(anchor);
      }
    };
  }

  /**
   * Helper method to change anchor
   *
   * @param anchor New anchor
   */
  private void changeAnchor(String anchor) {
    // Only a blank or null anchor is valid for this view; any other text alerts and keeps whatever
    // is currently shown.
    if (anchor == null || anchor.trim().length() == 0) {
      // A new job list panel is created on every anchor change, so it reloads its data each time.
      container.setWidget(new EPGJobListViewPanel());
    } else {
      Window.alert("Invalid URL");
    }
  }

  @Override
  public Widget getInstance() {
    return this.container;
  }

  @Override
  public void release(Widget widget) {
    // The container itself is kept and reused; only its content is discarded.
    this.container.clear();
  }

}
