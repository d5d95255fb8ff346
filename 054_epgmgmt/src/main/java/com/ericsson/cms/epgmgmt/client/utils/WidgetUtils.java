/*
 * Static helpers for the client UI build labels, images, captioned panels and title blocks, switch
 * a disabled look on and off through a CSS class, and record form validation errors. Builders
 * return a new widget on each call, and the only shared state is constant style names, an image
 * path and a message wrapper. The validation helpers feed two places at once: each failure appends
 * its message to the caller's list and also marks the widget on the MultiColumnForm. That list can
 * then be joined into HTML with getValidationErrorHTML.
 */
package com.ericsson.cms.epgmgmt.client.utils;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.widget.MultiColumnForm;
import com.ericsson.cms.epgmgmt.client.widget.basic.TextBoxWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.TypedListBoxWidget;
import com.google.common.base.Joiner;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.CaptionContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.Iterator;
import java.util.List;

/**
 * A good position to store all used utils methods.
 * 
 */
public class WidgetUtils {

    /**
     * Supplies the localized hint that the two-argument disableTaskCancelButton sets as the button
     * title.
     */
    private static final EPGComponentMessagesWrapper MSGS = new EPGComponentMessagesWrapper();
    private static final String STYLE_TOOGLE_IMAGE = "epg-toggle-image";
    /**
     * Relative image URL that createErrorImage displays at 16 by 16 pixels.
     */
    private static final String IMAGES_ERROR_PNG = "cms_epgmgmt_ui/images/error.png";
    /**
     * Holds the same class name as DISABLED_STYLE, so enableWidget and enableButton, which remove
     * DISABLED_STYLE, also clear the look that disableWidget adds with this constant.
     */
    private static final String EB_ICON_DISABLED = "ebIcon_disabled";
    private static final String DISABLED_STYLE = "ebIcon_disabled";

    /**
     * Creates a label widget with the argument of the given text.
     * 
     * @param text The given text to construct the label widget.
     * @return The created {@link Label} widget.
     */
    public static Label createLabel(final String text, final String width, final String height) {
        // Width and height are set only when StringUtils.isNotEmpty accepts them, so an empty
        // value keeps the label's default sizing.
        Label label = new Label(text);
        if (StringUtils.isNotEmpty(width)) {
            label.setWidth(width);
        }
        if (StringUtils.isNotEmpty(height)) {
            label.setHeight(height);
        }
        return label;
    }

    /**
     * Works like the three-argument form but never touches the height; createSpace relies on it to
     * make a blank gap of a given width.
     */
    public static Label createLabel(final String text, final String width) {
        Label label = new Label(text);
        if (StringUtils.isNotEmpty(width)) {
            label.setWidth(width);
        }
        return label;
    }

    /**
     * Unlike createLabel, width and height go straight to Image with no empty check.
     */
    public static Image crateImage(final String url, final String width, final String height) {
        Image image = new Image(url);
        image.setWidth(width);
        image.setHeight(height);
        return image;
    }

    public static Image createErrorImage() {
        // Sizes the image to 16px square, and setStyleName replaces any existing style names with
        // the toggle image style.
        Image errorImage = crateImage(IMAGES_ERROR_PNG, "16px", "16px");
        errorImage.setStyleName(STYLE_TOOGLE_IMAGE);
        return errorImage;
    }

    public static Widget createSpace(String width) {
        // A label holding a single space takes up horizontal room without showing text; an empty
        // width leaves the default size.
        return createLabel(" ", width);
    }

    /**
     * Transforms the integer value to CSS pixel string. NOTE: this method won't check the boundary of the given
     * integer.
     * 
     * @param value single number
     * @return String in pixel unit.
     */
    public static String parsePX(int value) {
        // Joins the decimal value to the text of Style.Unit.PX.toString(), so 0 and negatives such
        // as -3 pass through as digits followed by that unit text.
        return value + Style.Unit.PX.toString();
    }

    public static Widget createCaptionWidget(String caption, Widget widget) {
        // Wraps the single widget in a captioned container whose primary style name is replaced by
        // epg-caption-panel.
        CaptionContainer searchContainer = new CaptionContainer(caption);
        searchContainer.setStylePrimaryName("epg-caption-panel");
        searchContainer.add(widget);
        return searchContainer;
    }

    public static <T extends Widget> void disableWidget(T t) {

        // Changes only the CSS class and leaves the widget's enabled state as it was.
        t.addStyleName(EB_ICON_DISABLED);

    }

    public static void disableTaskCancelButton(Widget button, String stepName, String title) {
        // Applies the disabled class and sets the title, which the browser shows as a tooltip on
        // the button.
        disableWidget(button);
        button.setTitle(title);
    }

    public static void disableTaskCancelButton(Widget button, String stepName) {
        // Builds the title from the localized critical-step message for this step name, then
        // delegates to the three-argument form.
        disableTaskCancelButton(button, stepName, MSGS.criticalStep(stepName));
    }

    public static void enableWidget(Widget widget, boolean enable) {

        // Only a TypedListBoxWidget has its real enabled state switched; every other widget
        // changes only its CSS class.
        if (widget instanceof TypedListBoxWidget) {
            ((TypedListBoxWidget)widget).setEnabled(enable);
        }

        if (enable) {
            widget.getElement().removeClassName(DISABLED_STYLE);
            // Enabling resets the cursor to default, while disabling leaves the cursor unchanged.
            widget.getElement().getStyle().setCursor(Style.Cursor.DEFAULT);
        } else {
            widget.getElement().addClassName(DISABLED_STYLE);
        }

    }

    public static void enableButton(Button widget, boolean enable) {
        // Unlike enableWidget, the button's native enabled state follows the flag as well as the
        // class, so a disabled button stops firing clicks.
        widget.setEnabled(enable);
        if (enable) {
            widget.getElement().removeClassName(DISABLED_STYLE);
        } else {
            widget.getElement().addClassName(DISABLED_STYLE);
        }

    }

    public static Widget createTitle(String title) {
        // The title label gets the epg-title style in place of its defaults and sits in a vertical
        // container with 10 pixels of spacing; callers receive the container, not the label.
        LabelWidget titleWidget = createLabel(title);
        titleWidget.setStyleName("epg-title");
        titleWidget.setHeight("1px");
        VerticalContainer verticalContainer = new VerticalContainer();
        verticalContainer.add(titleWidget);
        verticalContainer.setSpacing(10);
        return verticalContainer;
    }

    /**
     * Convert <code>List<String></code> to <code>String</code>. <br>
     * Each element stands a line.
     * 
     * @param errors
     * @return the formatted HTML content
     */
    public static String getValidationErrorHTML(List<String> errors) {
        // Joins with <br/> and does no escaping, so ["Name missing", "Bad date"] becomes "Name
        // missing<br/>Bad date" and an empty list gives an empty string; Joiner throws on a null
        // element.
        return Joiner.on("<br/>").join(errors);
    }

    /**
     * Create require label widget.
     * 
     * @param fieldName is field name.
     * @return widget.
     */
    public static Widget createLabelWithMandatoryTail(String fieldName) {
        return wrapRequiredLabelWidget(createLabel(fieldName));
    }

    /**
     * Create label with filed name.
     * 
     * @param fieldName
     * @return default LabelWidget
     */
    public static LabelWidget createLabel(String fieldName) {
        LabelWidget fieldNameLabel = new LabelWidget(fieldName);
        return fieldNameLabel;
    }

    /**
     * Add a "*" after the given field name.
     * 
     * @param fieldNameLabel is a label widget which is field name.
     * @return contains the given label widget and a "*".
     */
    public static HorizontalContainer wrapRequiredLabelWidget(Label fieldNameLabel) {
        HorizontalContainer labelContainer = new HorizontalContainer();
        // Both cells take the form label-cell class so they match other form labels, and the field
        // name is right-aligned against the asterisk.
        fieldNameLabel.addStyleName("nwt-FormContainer-label-cell");
        labelContainer.add(fieldNameLabel);
        labelContainer.setCellHorizontalAlignment(fieldNameLabel, HasHorizontalAlignment.ALIGN_RIGHT);
        LabelWidget asteriskLabel = new LabelWidget("*");
        asteriskLabel.addStyleName("nwt-FormContainer-label-cell");
        asteriskLabel.addStyleName("nwt-FormContainer-required");
        labelContainer.add(asteriskLabel);
        // The asterisk cell is fixed at 10px, cells are top-aligned, and the container is
        // stretched to 100% of its parent's width.
        labelContainer.setCellWidth(asteriskLabel, "10px");
        labelContainer.setVerticalAlignment(HasVerticalAlignment.ALIGN_TOP);
        labelContainer.getElement().getStyle().setWidth(100.0, Style.Unit.PCT);
        return labelContainer;
    }

    public static Widget getFirstChild(Widget parent) {
        // Returns the first widget the iterator yields, or null when the parent cannot hold
        // widgets, has a null iterator, or has no children.
        if (parent instanceof HasWidgets) {
            Iterator<Widget> iter = ((HasWidgets)parent).iterator();
            return (iter == null || (!iter.hasNext())) ? null : iter.next();
        }
        return null;
    }

    public static boolean checkRequired(MultiColumnForm form, TextBoxWidget widget, String message, List<String> messages) {
        // Whitespace-only text counts as empty: "  " fails and records the message, while "a"
        // passes; on failure the message goes to both the list and the form.
        if (widget.getText().trim().isEmpty()) {
            messages.add(message);
            form.setErrorMessage(widget, message);
            return false;
        }
        return true;
    }

    public static boolean checkAnd(MultiColumnForm form, TextBoxWidget widget, String message, List<String> messages) {
        // Rejects an ampersand anywhere in the text, so "News & Weather" returns false and records
        // the message, while text without one passes.
        if (widget.getText().indexOf('&') != -1) {
            messages.add(message);
            form.setErrorMessage(widget, message);
            return false;
        }
        return true;
    }

    public static void addErrorMessage(boolean add, MultiColumnForm form, Widget widget, String message, List<String> messages) {
        // Records nothing when add is false, so a caller can pass the result of a check straight
        // in.
        if (add) {
            messages.add(message);
            form.setErrorMessage(widget, message);
        }
    }

    public static void addErrorMessage(MultiColumnForm form, Widget widget, String message, List<String> messages) {
        // The unconditional form: the message always goes to both the list and the form, and
        // repeated calls add duplicates.
        messages.add(message);
        form.setErrorMessage(widget, message);
    }
}
