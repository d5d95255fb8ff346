/*
 * A GWT RadioButton that can be marked and unmarked as in error through ErrorStateWrapper,
 * fulfilling ErrorState.
 */
package com.ericsson.cms.epgmgmt.client.rules.extend;

import com.ericsson.cms.epgmgmt.client.widget.ErrorState;
import com.ericsson.cms.epgmgmt.client.widget.ErrorStateWrapper;
import com.google.gwt.user.client.ui.RadioButton;

/**
 * Extension of RadioButton with error state tracking
 */
public class RadioButtonWidget extends RadioButton implements ErrorState
{
    public RadioButtonWidget(String name)
    {
        super(name);
    }
    public RadioButtonWidget(String name, String label)
    {
        // Sets the group name first, then the visible label.
        this(name);
        setText(label);
    }
    
    public void setErrorState() {
        // With no tip given, an empty string is passed as the tip.
        ErrorStateWrapper.setErrorState(this, "");
    }

    public void setErrorState(String tip) {
        ErrorStateWrapper.setErrorState(this, tip);
    }

    public void clearErrorState() {
        ErrorStateWrapper.clearErrorState(this);
    }   

}
