/*
 * Lets a cell-table header pass values to its updaters through value-change events. setUpdater
 * registers a handler on a private HandlerManager that forwards each event's value to the given
 * updater, and fireEvent sends events into that manager. Each setUpdater call adds another
 * handler, and previous updaters stay registered.
 */
package com.ericsson.cms.epgmgmt.client.widget.filter;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.ValueUpdater;
import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.cellview.client.Header;

public abstract class ValueUpdateSupportHeader<T> extends Header<T> implements HasValueChangeHandlers<T>{
    private HandlerManager eventHandler = new HandlerManager(this);
    
    public ValueUpdateSupportHeader(Cell<T> cell) {
        super(cell);
    }

    @Override
    public HandlerRegistration addValueChangeHandler(ValueChangeHandler<T> handler) {
        // Registers nothing and returns null; handlers are added only through setUpdater.
        return null;
    }

    @Override
    public void setUpdater(final ValueUpdater<T> updater) {
        eventHandler.addHandler(ValueChangeEvent.getType(), new ValueChangeHandler<T>(){

            @Override
            public void onValueChange(ValueChangeEvent<T> event) {
                updater.update(event.getValue());
            }
        });
    }
    
    @Override
    public void fireEvent(GwtEvent<?> event) {
        eventHandler.fireEvent(event);
    }
}
