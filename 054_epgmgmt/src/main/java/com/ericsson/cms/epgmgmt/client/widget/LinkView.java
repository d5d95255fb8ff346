/*
 * Table cell view that renders its string value as a clickable anchor inside a horizontal
 * container. The constructor uses the anchor right after super, so preInitialValueSet, which
 * builds both widgets, must already have run by then.
 */
package com.ericsson.cms.epgmgmt.client.widget;

import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.ViewBase;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

/**
 * a link view
 * 
 * 
 */
public class LinkView extends ViewBase<String> {
    /**
     * Like container, this is assigned only in preInitialValueSet and has no initializer, so the
     * objects made during the superclass constructor are kept.
     */
    private Anchor anchor;
    private String value;
    private HorizontalContainer container;

    /**
     * constructor
     * 
     * @param value
     *            text value
     * @param handler
     *            click event handler
     */
    public LinkView(String value, ClickHandler handler) {
        super(value);

        this.value = value;
        this.anchor.setText(value);
        this.anchor.addStyleName("epg-link-in-table");

        this.anchor.addClickHandler(handler);
    }

    @Override
    public Widget getWidget() {
        // Returns the container rather than the anchor, so the link sits vertically centred in its
        // cell.
        return container;
    }

    @Override
    public void release() {

    }

    @Override
    protected String getViewValue() {
        return value;
    }

    @Override
    protected void setViewValue(String value) {
        // The stored value and the anchor text are both updated here.
        this.value = value;
        this.anchor.setText(value);
    }

    @Override
    protected void preInitialValueSet() {
        // Passing true gives the anchor a default href, so it renders and acts as a link without
        // navigating.
        anchor = new Anchor(true);
        container = new HorizontalContainer();
        container.add(anchor);
        container.setCellVerticalAlignment(anchor,
                HasVerticalAlignment.ALIGN_MIDDLE);
        container.setSpacing(0);
    }
}
