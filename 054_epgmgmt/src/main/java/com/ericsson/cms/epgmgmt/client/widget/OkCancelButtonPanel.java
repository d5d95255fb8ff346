/*
 * Panel with an OK and a Cancel button built by ButtonFactory with the given handlers, centred as
 * a pair across the full width. The enable methods toggle each button through WidgetUtils.
 */
package com.ericsson.cms.epgmgmt.client.widget;

import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;

public class OkCancelButtonPanel extends HorizontalPanel {
    private final ButtonWidget okButton;
    private final ButtonWidget cancelButton;

    public OkCancelButtonPanel(ClickHandler okHandler, ClickHandler cancelHandler) {
        // The inner panel keeps the two buttons together, so the outer full-width panel centres
        // them as one group.
        HorizontalPanel hp = new HorizontalPanel();
        hp.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);

        okButton = ButtonFactory.createOKButton(
                okHandler);
        cancelButton = ButtonFactory.createCancelButton(
                cancelHandler);

        hp.add(okButton);
        hp.add(cancelButton);

        this.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
        this.setWidth("100%");
        this.add(hp);
        // setStyleName replaces any style names set earlier on this panel.
        this.setStyleName("epg-button-panel");
    }

    public void setOkButtonEnable(boolean enable) {
        WidgetUtils.enableButton(this.okButton, enable);
    }

    public void setCancelButtonEnable(boolean enable) {
        WidgetUtils.enableButton(this.cancelButton, enable);
    }
}
