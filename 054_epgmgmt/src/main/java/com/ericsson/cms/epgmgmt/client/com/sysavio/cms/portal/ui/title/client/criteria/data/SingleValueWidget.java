/*
 * Base for the right-hand value editors: each subclass wraps one widget and implements validate,
 * setValue and getValue over a string form of its value. By default the error state is set on, or
 * cleared from, that wrapped widget. Change handlers are registered for RHSValueChangeEvent on
 * this container, so a subclass must fire that event itself to reach them.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.events.RHSValueChangeEvent;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.events.RHSValueChangeHandler;
import com.ericsson.cms.epgmgmt.client.widget.ErrorState;
import com.ericsson.cms.epgmgmt.client.widget.ErrorStateWrapper;
import com.google.gwt.event.shared.HandlerRegistration;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

public abstract class SingleValueWidget extends SimpleContainer implements
    ErrorState
{

    public abstract boolean validate();

    public abstract void setValue(String value);

    public abstract String getValue();

    public HandlerRegistration addChangeHandler(RHSValueChangeHandler handler)
    {
        return addHandler(handler, RHSValueChangeEvent.TYPE);
    }

    @Override
    public void setErrorState()
    {
        setErrorState("");
    }

    @Override
    public void setErrorState(String tip)
    {
        ErrorStateWrapper.setErrorStateInSafety(this.getWidget(), tip);
    }

    @Override
    public void clearErrorState()
    {
        ErrorStateWrapper.clearErrorStateInSafety(this.getWidget());
    }
}
