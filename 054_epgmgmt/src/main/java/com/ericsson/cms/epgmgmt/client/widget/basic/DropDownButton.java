/*
 * A composite styled as a dropdown header: a toolkit button inside a simple panel. setButtonHTML
 * rebuilds the button's content whenever the caption or the read-only flag changes. In editable
 * mode the caption is HTML-escaped and placed into a template div whose class suffix reflects the
 * popup-icon style. In read-only mode the raw caption is set as plain text and the button is
 * disabled and restyled. save from ISave sets the caption, and the error-state, width, style and
 * title calls go to the inner button.
 */
package com.ericsson.cms.epgmgmt.client.widget.basic;

import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.ericsson.cms.epgmgmt.client.widget.ErrorState;
import com.ericsson.cms.epgmgmt.client.widget.ErrorStateWrapper;
import com.ericsson.cms.epgmgmt.client.widget.ISave;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.SimplePanel;

public class DropDownButton extends Composite implements ISave, ErrorState {

    private final com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget captionWidget = new com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget();

    /**
     * MODE and CAPTION are placeholders filled in by setButtonHTML. For example, popup style with
     * caption "A&B" gives <div class='epg-dropDown-caption_popup'>A&amp;B</div>.
     */
    private String buttonHTML = "<div class='epg-dropDown-caption_MODE'>CAPTION</div>";

    private boolean isPopupIconStyle;

    private String caption;

    private boolean readOnly;

    public DropDownButton() {
        this(false);
    }

    public DropDownButton(boolean isPopupIconStyle) {
        this.isPopupIconStyle = isPopupIconStyle;
        captionWidget.setStyleName("ebDropdown-header");
        SimplePanel simplePanel = new SimplePanel();
        simplePanel.setWidget(captionWidget);
        simplePanel.addStyleName("ebDropdown");
        initWidget(simplePanel);
        // The caption is still null at this point, so the button starts with the blank
        // placeholder.
        setButtonHTML();
    }

    private void setButtonHTML() {
        if (readOnly) {
            // setText inserts the caption as text, so no escaping is needed in this branch.
            captionWidget.setText(caption);
        } else {
            // A null or whitespace-only caption renders as the &nbsp placeholder instead of an
            // empty div. Other captions are escaped because the result is inserted as HTML.
            String cap = (caption == null || caption.trim().isEmpty()) ?
                    "&nbsp" : SafeHtmlUtils.htmlEscape(caption);

            captionWidget.setHTML(buttonHTML
                    .replace("MODE", isPopupIconStyle ? "popup" : "normal")
                    .replace("CAPTION", cap));

        }
    }

    public void setCaption(String caption) {
        this.caption = caption;
        setButtonHTML();
    }

    public String getCaption() {
        return caption;
    }

    /**
     * The width goes to the inner button, not to the composite's panel.
     */
    @Override
    public void setWidth(String width) {
        captionWidget.setWidth(width);
    }

    @Override
    public void save(String data) {
        setCaption(data);
    }

    public void addClickHandler(ClickHandler clickHandler) {
        captionWidget.addClickHandler(clickHandler);
    }

    public com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget getButtonWidget() {
        return captionWidget;
    }

    public void addCaptionStyleName(String style) {
        captionWidget.addStyleName(style);
    }

    /**
     * This path goes through WidgetUtils and does not touch the readOnly field or the read-only
     * styling.
     */
    public void setEnabled(boolean enabled) {
        WidgetUtils.enableButton(captionWidget, enabled);
    }

    public void setReadOnly(boolean readOnly) {
        captionWidget.setEnabled(!readOnly);
        // The field must be updated before setButtonHTML runs, so the text-or-HTML choice follows
        // the new mode.
        this.readOnly = readOnly;
        if (readOnly) {
            captionWidget.addStyleName("epg-readonly-dropdownlist");
            captionWidget.removeStyleName("ebDropdown-header");
        } else {
            // setStyleName replaces every class on the button, so classes added through
            // addCaptionStyleName or addStyleNameToButtonWidget are lost when leaving read-only
            // mode.
            captionWidget.setStyleName("ebDropdown-header");
            captionWidget.removeStyleName("epg-readonly-dropdownlist");
        }
        setButtonHTML();
    }

    @Override
    public void setErrorState() {
        // Sets the error state with an empty tip.
        ErrorStateWrapper.setErrorState(captionWidget, "");

    }

    @Override
    public void setErrorState(String tip) {
        ErrorStateWrapper.setErrorState(captionWidget, tip);

    }

    @Override
    public void clearErrorState() {
        ErrorStateWrapper.clearErrorState(captionWidget);
    }

    public void addStyleNameToButtonWidget(String styleName) {
        captionWidget.addStyleName(styleName);
    }

    public void setButtonTitle(String title) {
        captionWidget.setTitle(title);
    }
}
