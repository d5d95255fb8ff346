/*
 * Sort-direction toggle drawn as an image whose URL is its only state: isAscending and every
 * handler work out the direction by checking whether the current URL contains "ascending".
 * Mouse-over and mouse-out swap between the hover and normal images of the same direction, and a
 * click flips the direction.
 */
package com.ericsson.cms.epgmgmt.client.programguide;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;

public class SortOrderWidget extends ImageWidget {
    private static final String ICON_SORT_ASCENDING_HOVER_STATE = "cms_epgmgmt_ui/images/icon-sort-ascending-hoverState.png";
    private static final String ICON_SORT_ASCENDING_NORMAL_STATE = "cms_epgmgmt_ui/images/icon-sort-ascending-normalState.png";
    private static final String ICON_SORT_DESCENDING_HOVER_STATE = "cms_epgmgmt_ui/images/icon-sort-descending-hoverState.png";
    private static final String ICON_SORT_DESCENDING_NORMAL_STATE = "cms_epgmgmt_ui/images/icon-sort-descending-normalState.png";
    /**
     * Marker matched against the lowercased URL; the descending image paths do not contain this
     * text, so the test tells the two directions apart.
     */
    private static final String ASCENDING = "ascending";

    public SortOrderWidget() {
        getElement().addClassName("epg-clickable");
        // A new widget starts in the ascending, non-hovered state.
        setUrl(ICON_SORT_ASCENDING_NORMAL_STATE);

        addMouseOverHandler(new MouseOverHandler() {
            public void onMouseOver(MouseOverEvent event) {
                if (getUrl().toLowerCase().contains(ASCENDING)) {
                    setUrl(ICON_SORT_ASCENDING_HOVER_STATE);
                } else {
                    setUrl(ICON_SORT_DESCENDING_HOVER_STATE);
                }
            }
        });

        addMouseOutHandler(new MouseOutHandler() {
            public void onMouseOut(MouseOutEvent event) {
                if (getUrl().toLowerCase().contains(ASCENDING)) {
                    setUrl(ICON_SORT_ASCENDING_NORMAL_STATE);
                } else {
                    setUrl(ICON_SORT_DESCENDING_NORMAL_STATE);
                }
            }
        });

        addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                String currentURL = getUrl().toLowerCase();
                if (currentURL.contains(ASCENDING)) {
                    // A click switches to the other direction's hover image, because the pointer
                    // is still over the widget.
                    setUrl(ICON_SORT_DESCENDING_HOVER_STATE);
                } else {
                    setUrl(ICON_SORT_ASCENDING_HOVER_STATE);
                }
            }
        });
    }

    /**
     * Sets the hover image of the requested direction; the next mouse-out switches it to the
     * normal image of that same direction.
     */
    public void setAscending(boolean isAscending) {
        if (isAscending) {
            setUrl(ICON_SORT_ASCENDING_HOVER_STATE);
        } else {
            setUrl(ICON_SORT_DESCENDING_HOVER_STATE);
        }
    }

    /**
     * Derives the direction from the current image URL, so it always matches what is displayed.
     */
    public Boolean isAscending() {
        return getUrl().toLowerCase().contains(ASCENDING);
    }
}
