/*
 * Base page for EPG views. The constructor builds a left-aligned, full-width column with a header
 * above an empty container; the header shows the given title and the EPG icon, and createWidget
 * returns that column. Subclasses fill the container through setBaseWidget from their own
 * setWidgetAnchor, usually after checking the anchor with hasAnchor, and some pass the shared
 * header on to their panels.
 */
package com.ericsson.cms.epgmgmt.client;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyViewWidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * LazyView base class
 *
 */
public class EPGLazyView extends LazyView {
    /**
     * Localized texts available to subclasses; LazyProgramGuideView uses messages for its alert
     * text.
     */
    protected final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
    protected final EPGComponentMessagesWrapper messages = new EPGComponentMessagesWrapper();

    private static final String EPG_TITLE_ICON = "cms_epgmgmt_ui/images/ico_epg.png";

    /**
     * Built once in the constructor and handed to subclasses through getHeaderPanel.
     */
    private HeaderPanel headerPanel;
    private final VerticalContainer mainContainer;
    /**
     * Holds the single content widget below the header; each setBaseWidget call replaces it.
     */
    private final SimpleContainer baseWidget;

    /**
     * Constructor
     * 
     * @param title
     */
    public EPGLazyView(String title) {
        headerPanel = new HeaderPanel(title);
        headerPanel.addStyleName("epg-view-header");
        headerPanel.setImage(new Image(EPG_TITLE_ICON));
        baseWidget = new SimpleContainer();
        mainContainer = new VerticalContainer();
        mainContainer.add(headerPanel);
        mainContainer.add(baseWidget);
        mainContainer.getElement().setAttribute("align", "left");
        mainContainer.setWidth("100%");
    }

    @Override
    public LazyViewWidgetFactory createLazyViewWidgetFactory() {
        // Each call returns a new factory wrapping this same view instance.
        return new LazyViewWidgetFactory(this);
    }

    protected boolean hasAnchor(String anchor) {
        // True only for a non-null anchor with at least one non-blank character; null, empty and
        // whitespace-only anchors all count as no anchor.
        return anchor != null && anchor.trim().length() != 0;
    }

    /**
     * Default handling: a non-blank anchor raises an Invalid URL alert, and no content widget is
     * set in either case.
     */
    protected void setWidgetAnchor(String anchor) {
        if (hasAnchor(anchor)) {
            PopupBuilder.alert("Invalid URL");
            return;
        }

    }

    protected void setBaseWidget(Widget widget) {
        baseWidget.setWidget(widget);
    }

    public HeaderPanel getHeaderPanel() {
        return headerPanel;
    }

    @Override
    public String getAnchor() {
        // Returns null, so this view reports no anchor of its own.
        return null;
    }

    @Override
    protected Widget createWidget() {
        return mainContainer;
    }

}
