/*
 * Table cell view that shows text with an icon drawn as a left-aligned background image, plus an
 * optional tooltip. The label is built in the preInitialValueSet hook, and setViewValue keeps the
 * shown text and the stored value in step.
 */
package com.ericsson.cms.epgmgmt.client.widget;

import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.ViewBase;

public class ImageLabelView extends ViewBase<String> {
    /**
     * Has no field initializer, so the Label created while the superclass constructor runs is not
     * overwritten afterwards.
     */
    private Label label;
    private String labelStr;
    /**
     * The URL placeholder is replaced with the icon address; the left padding leaves room for the
     * icon.
     */
    private static final String STYLE_CONTENT = 
      "padding-top: 8px; padding-left:34px; min-height:14px; background: url('URL') no-repeat left center ";

    /**
     * constructor
     * 
     * @param labelStr
     *            string to be displayed
     * @param imageUrl
     *            url of the icon
     */
    public ImageLabelView(String labelStr, String imageUrl) {
        this(labelStr, null, imageUrl);
    }

    /**
     * constructor
     * 
     * @param labelStr
     *            string to be displayed
     * @param labelTip
     *            tip for the label
     * @param imageUrl
     *            url of the icon
     */
    public ImageLabelView(String labelStr, String labelTip, String imageUrl) {
        super(labelStr);
        this.labelStr = labelStr;
        // The label is assigned only in preInitialValueSet, so this line relies on that hook
        // having run inside super.
        this.label.setText(labelStr);
        // Setting the whole style attribute replaces any inline style already there. The icon is
        // set only here, so setViewValue changes the text but not the image.
        this.label.getElement().setAttribute("style",STYLE_CONTENT.replace("URL", imageUrl));
        if (labelTip != null) {
            this.label.setTitle(labelTip);
        }
    }

    @Override
    public Widget getWidget() {
        return label;
    }

    @Override
    public void release() {

    }

    @Override
    protected String getViewValue() {
        return labelStr;
    }

    @Override
    protected void setViewValue(String value) {
        this.label.setText(value);
        this.labelStr = value;
    }

    @Override
    protected void preInitialValueSet() {
        this.label = new Label();
        this.label.setStyleName("nwt-TableColumnPanel-dataCell-text");
    }
}
