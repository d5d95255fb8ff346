package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.events;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.ValueListRow;
import com.google.gwt.event.shared.GwtEvent;

/**
 * Represent event that one of RHS values should get deleted. It delivers list
 * row that should get deleted.
 * 
 * 
 */
public class RHSValueDeleteEvent extends GwtEvent<RHSValueDeleteHandler> {

    /**
     * Shared key under which delete handlers are registered and to which this event is dispatched.
     */
    public static final Type<RHSValueDeleteHandler> TYPE = new Type<RHSValueDeleteHandler>();

    /**
     * The row is not checked for null. Because setRow is public, handlers see whatever row is set
     * at dispatch time.
     */
    private ValueListRow row;

    /**
     * Build event with row to be deleted.
     * 
     * @param row
     *            row to be deleted.
     */
    public RHSValueDeleteEvent(ValueListRow row) {
        setRow(row);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.google.gwt.event.shared.GwtEvent#dispatch(com.google.gwt.event.shared.EventHandler)
     */
    @Override
    protected void dispatch(final RHSValueDeleteHandler handler) {
        // Each registered handler gets this same event instance, and so the same row.
        handler.onDelete(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.google.gwt.event.shared.GwtEvent#getAssociatedType()
     */
    @Override
    public Type<RHSValueDeleteHandler> getAssociatedType() {
        return TYPE;
    }

    /**
     * Sets the row.
     * 
     * @param row
     *            the new row
     */
    public void setRow(ValueListRow row) {
        this.row = row;
    }

    /**
     * Gets the row.
     * 
     * @return the row
     */
    public ValueListRow getRow() {
        return row;
    }

}
