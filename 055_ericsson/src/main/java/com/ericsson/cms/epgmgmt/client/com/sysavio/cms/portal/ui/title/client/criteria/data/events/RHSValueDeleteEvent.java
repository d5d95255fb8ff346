/*
 * GWT event that carries the ValueListRow to be deleted. The bus calls onDelete on each handler
 * registered under TYPE, and handlers read the row back through getRow.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.events;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.ValueListRow;
import com.google.gwt.event.shared.GwtEvent;

public class RHSValueDeleteEvent extends GwtEvent<RHSValueDeleteHandler> {

    public static final Type<RHSValueDeleteHandler> TYPE = new Type<RHSValueDeleteHandler>();
    /**
     * Set from the constructor through setRow with no null check, so handlers receive whatever row
     * was passed.
     */
    private ValueListRow row;

    /**
     * Constructor
     * 
     * @param row
     *            associated with the source of the event
     */
    public RHSValueDeleteEvent(ValueListRow row) {
        super();
        setRow(row);
    }

    @Override
    protected void dispatch(RHSValueDeleteHandler handler) {
        handler.onDelete(this);
    }

    @Override
    public Type<RHSValueDeleteHandler> getAssociatedType() {
        return TYPE;
    }

    public void setRow(ValueListRow row) {
        this.row = row;
    }

    public ValueListRow getRow() {
        return row;
    }

}
