/*
 * Builds a horizontal row of small image buttons, one per title, for use as a table view.
 * getWidget hands out the shared container, and getButton lets callers reach a button by its
 * position to attach handlers or change it. The constructors handle visibility differently. A
 * single flag shows or hides every button. A per-button flag instead gives each hidden entry a
 * blank icon style, so that button still takes its slot.
 */
package com.ericsson.cms.epgmgmt.client.widget;

import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

/**
 * 
 * Image button bar view.
 * 
 * 
 */
public class ImageButtonBarView implements View<String> {
    private final HorizontalContainer hc = new HorizontalContainer();
    /**
     * Stays null when no titles are given, which getButton checks before indexing.
     */
    private ButtonWidget[] images;

    public ImageButtonBarView(String[] title, String[] imageCssNames,
            boolean visible) {
        this(title, imageCssNames, visible, HasHorizontalAlignment.ALIGN_CENTER);
    }

    public ImageButtonBarView(String title, String imageCssNames, boolean visible) {
        // Wraps the single title and style into one-element arrays, so the bar holds exactly one
        // button.
        this(new String[] { title }, new String[] { imageCssNames }, visible,
                HasHorizontalAlignment.ALIGN_CENTER);
    }

    public ImageButtonBarView(
            String[] title,
            String[] imageCssNames,
            boolean visible,
            HasHorizontalAlignment.HorizontalAlignmentConstant alignment) {

        hc.setHorizontalAlignment(alignment);

        hc.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        hc.setSpacing(2);

        // A null or empty title array leaves the container empty and images null. imageCssNames is
        // read at the same index as title, so it needs at least as many entries.
        if (title != null && title.length > 0) {
            images = new ButtonWidget[title.length];

            for (int i = 0; i < images.length; i++) {
                images[i] = ButtonFactory.createSmallImageButton(title[i], null);
                images[i].addStyleName(imageCssNames[i]);
                images[i].setVisible(visible);
                hc.add(images[i]);
            }
        }
    }

    public ImageButtonBarView(String[] title, String[] imageCssNames,
            boolean[] visible,
            HasHorizontalAlignment.HorizontalAlignmentConstant alignment) {

        hc.setWidth("100%");
        hc.setHorizontalAlignment(alignment);
        hc.setSpacing(2);

        if (title != null && title.length > 0) {
            images = new ButtonWidget[title.length];

            for (int i = 0; i < images.length; i++) {

                // A false entry still creates and adds a button but gives it the blank icon style,
                // so indexes passed to getButton stay aligned with the input arrays.
                if (visible[i]) {
                    images[i] = ButtonFactory
                            .createSmallImageButton(title[i], null);
                    images[i].addStyleName(imageCssNames[i]);
                } else {
                    images[i] = ButtonFactory
                            .createSmallImageButton(title[i], null);
                    images[i].addStyleName("blank_button_icon");
                }

                hc.add(images[i]);
            }
        }
    }

    @Override
    public Widget getWidget() {
        return hc;
    }

    @Override
    public String getStyleName() {

        return null;
    }

    /**
     * Return the selected button
     * 
     * @param index
     *            Index of the button to return
     * @return Selected button
     */
    public ButtonWidget getButton(int index) {
        if (images != null && index < images.length) {
            return images[index];
        }
        return null;
    }

    @Override
    public void release() {

    }

}
