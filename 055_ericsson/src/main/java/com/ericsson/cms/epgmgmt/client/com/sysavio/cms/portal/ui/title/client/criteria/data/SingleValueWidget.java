/*
 * Base for editors that hold exactly one criterion value as a string, with validation. Subclasses
 * fire RHSValueChangeEvent when their value changes.
 */
package com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria.data;

import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria.data.events.RHSValueChangeEvent;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria.data.events.RHSValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

public abstract class SingleValueWidget extends SimpleContainer {
    
    public abstract boolean validate();
    
    public abstract void setValue(final String value);
    
    public abstract String getValue();

    /**
     * The subclass fires the event through fireEvent, as ValueDateBox does after each edit; the
     * returned registration removes the handler.
     */
    public HandlerRegistration addChangeHandler(final RHSValueChangeHandler handler) {
    	return addHandler(handler, RHSValueChangeEvent.TYPE);
    }
    
}
