/*
 * A right-hand side holding exactly one SingleValueWidget, which it shows, validates and reads.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The right side of a condition with one value widget.
 */
public class SimpleRHSValueWidget extends RHSValueWidget {

    private final SingleValueWidget valueWidget;

    public SimpleRHSValueWidget(SingleValueWidget valueWidget) {
        this.valueWidget = valueWidget;
        add(valueWidget);
    }

    @Override
    public boolean validate() {
        return valueWidget.validate();
    }

    @Override
    public List<String> getValues() {
        List<String> values = new ArrayList<String>();
        // Always one element, the widget's current value, so callers can read it the same way as a
        // ValueList.
        values.add(valueWidget.getValue());
        return values;
    }

    public SingleValueWidget getValueWidget() {
        return valueWidget;
    }
}
