/*
 * Marks a Changeable as changed whenever a widget it listens to fires a value change, whatever the
 * new value is.
 */
package com.ericsson.cms.contractmgmt.client.tab.license.tab;

import com.ericsson.cms.contractmgmt.client.Changeable;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;

public  class TabValueChangeHandler<Type> implements ValueChangeHandler<Type> {
    private Changeable changeable;
    
    public TabValueChangeHandler(Changeable changeable) {
        this.changeable = changeable;
    }
    
    /**
     * {@inheritDoc}
     */
    public void onValueChange(ValueChangeEvent<Type> event) {
        // A null changeable is allowed, and events are then ignored.
        if (changeable != null) {
            changeable.setChanged(true);
        }
    }
};
