/*
 * A two-item list box for a boolean value that fires RHSValueChangeEvent whenever the selection
 * changes.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.events.RHSValueChangeEvent;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.TitleConstantsWrapper;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.ui.ListBox;

/**
 * A true/false value chosen from a list.
 */
public class ValueBooleanBox extends SingleValueWidget {

    private final TitleConstantsWrapper myConstants = new TitleConstantsWrapper();

    private final ListBox list = new ListBox();

    public ValueBooleanBox() {
        // The labels come from the localized constants, while the item values "true" and "false"
        // are what getValue returns.
        list.addItem(myConstants.trueText(), "true");
        list.addItem(myConstants.falseText(), "false");
        list.addChangeHandler(new ChangeHandler() {
            public void onChange(ChangeEvent event) {
                fireEvent(new RHSValueChangeEvent());
            }
        });
        setWidget(list);
    }

    public ValueBooleanBox(String value) {
        this();
        setValue(value);
    }

    @Override
    public boolean validate() {
        // Fails only when nothing is selected.
        return list.getSelectedIndex() >= 0;
    }

    @Override
    public void setValue(String value) {
        // Only "false", in any letter case, selects index 1; any other value, null included,
        // selects "true" at index 0.
        list.setSelectedIndex("false".equalsIgnoreCase(value) ? 1 : 0);
    }

    @Override
    public String getValue() {
        return list.getValue(list.getSelectedIndex());
    }
}
