/*
 * Centered button bar holding export and cancel buttons that ButtonFactory creates with the
 * supplied click handlers, with setters that enable or disable each button through WidgetUtils.
 */
package com.ericsson.cms.epgmgmt.client.widget;

import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;

public class ExportCancelButtonPanel extends HorizontalPanel {

    private final ButtonWidget exportButton;
    private final ButtonWidget cancelButton;

    public ExportCancelButtonPanel(ClickHandler saveHandler, ClickHandler cancelHandler) {
        // The inner panel keeps the two buttons together, while the full-width outer panel centers
        // that group.
        HorizontalPanel hp = new HorizontalPanel();
        hp.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
        exportButton = ButtonFactory.createExportImageButton(saveHandler);
        cancelButton = ButtonFactory.createCancelButton(cancelHandler);
        hp.add(exportButton);
        hp.add(cancelButton);

        setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
        setWidth("100%");
        add(hp);
        setStyleName("epg-button-panel");
    }

    public void setExportButtonEnable(boolean enable) {
        WidgetUtils.enableButton(exportButton, enable);
    }

    public void setCancelButtonEnable(boolean enable) {
        WidgetUtils.enableButton(cancelButton, enable);
    }
}
