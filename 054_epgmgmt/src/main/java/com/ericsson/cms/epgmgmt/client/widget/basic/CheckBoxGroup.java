/*
 * A horizontal container of checkboxes, each followed by a 5px spacer. reset unchecks the
 * checkboxes. The ErrorState methods add or remove an error style class and tooltip on the
 * container element.
 */
package com.ericsson.cms.epgmgmt.client.widget.basic;

import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.ericsson.cms.epgmgmt.client.widget.ErrorState;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

public class CheckBoxGroup extends HorizontalContainer
        implements ErrorState {
    
    public void add(CheckBoxWidget... widgets) {
        for (CheckBoxWidget w : widgets) {
            add(w);
            // A spacer follows every checkbox, including the last one.
            add(WidgetUtils.createSpace("5px"));
        }
    }
    
    public void reset() {
        // The instanceof check skips the spacer widgets added alongside the checkboxes.
        for (int i = 0; i < getWidgetCount(); i++) {
            Widget w = this.getWidget(i);
            if (w instanceof CheckBoxWidget) {
                ((CheckBoxWidget) w).setValue(false);
            }
        }
    }

    @Override
    public void setErrorState() {
        getElement().addClassName("epg-form-error-style");
    }

    @Override
    public void setErrorState(String tip) {
        setTitle(tip);
        setErrorState();
    }

    @Override
    public void clearErrorState() {
        // Clearing empties the title, so the tip set by setErrorState(String) goes away with the
        // error style.
        setTitle("");
        getElement().removeClassName("epg-form-error-style");
    }
}
