/*
 * Auto-hiding popup base for pickers. Subclasses add picker widgets side by side through addTable
 * and implement onOK, while the constructor lays the tables out above a shared OK/Cancel panel.
 */
package com.ericsson.cms.epgmgmt.client.widget.picker;

import com.ericsson.cms.epgmgmt.client.widget.OkCancelButtonPanel;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

public abstract class AbstractPickerPopupPanel extends PopupPanel {

    private final HorizontalContainer tableContainer;

    public AbstractPickerPopupPanel() {
        super();
        // Clicking outside the popup also hides it, without calling onOK.
        this.setAutoHideEnabled(true);

        // Both handlers hide the popup, but only OK calls onOK, and it does so before hiding.
        final OkCancelButtonPanel okCancel = new OkCancelButtonPanel(createOKClickHandler(),
                createCancleClickHandler());

        tableContainer = new HorizontalContainer();
        tableContainer.setSpacing(6);

        final VerticalContainer outerVerticalContaniner = new VerticalContainer();
        outerVerticalContaniner.add(tableContainer);
        outerVerticalContaniner.add(okCancel);

        this.setWidget(outerVerticalContaniner);
    }

    private ClickHandler createOKClickHandler() {
        ClickHandler clickHandler = new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                onOK();
                AbstractPickerPopupPanel.this.hide();
            }
        };
        return clickHandler;
    }

    protected abstract void onOK();

    private ClickHandler createCancleClickHandler() {
        ClickHandler clickHandler = new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                AbstractPickerPopupPanel.this.hide();
            }
        };
        return clickHandler;
    }

    /**
     * showRelativeTo places the popup next to the anchor widget, below or above it depending on
     * the available space.
     */
    public void showPanel(Widget widget) {
        this.showRelativeTo(widget);
    }

    /**
     * Tables are appended left to right in the horizontal container, with 6 pixels of spacing
     * between them.
     */
    protected void addTable(Widget table) {
        tableContainer.add(table);
    }
}
