/*
 * A horizontal row with a value widget and a "-" button; clicking fires RHSValueDeleteEvent on the
 * row itself, and the owner removes it.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.events.RHSValueDeleteEvent;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.events.RHSValueDeleteHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HorizontalPanel;

/**
 * One value of a value list, with a button that asks the list to remove it.
 */
public class ValueListRow extends HorizontalPanel {

    private final SingleValueWidget valueWidget;

    private final Button deleteButton = new Button("-");

    public ValueListRow(SingleValueWidget valueWidget) {
        this.valueWidget = valueWidget;
        add(valueWidget);
        add(deleteButton);
        deleteButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // The event carries this row, so a handler can tell which row to remove.
                fireEvent(new RHSValueDeleteEvent(ValueListRow.this));
            }
        });
    }

    /**
     * Handlers are registered on the row under RHSValueDeleteEvent.TYPE, so they hear only this
     * row's delete events.
     */
    public HandlerRegistration addDeleteHandler(RHSValueDeleteHandler handler) {
        return addHandler(handler, RHSValueDeleteEvent.TYPE);
    }

    public SingleValueWidget getValueWidget() {
        return valueWidget;
    }

    /**
     * Only enables or disables the "-" button; the row stays in place either way.
     */
    public void setDeleteEnabled(boolean enabled) {
        deleteButton.setEnabled(enabled);
    }
}
