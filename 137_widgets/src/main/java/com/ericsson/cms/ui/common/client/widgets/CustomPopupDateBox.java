package com.ericsson.cms.ui.common.client.widgets;

import com.google.gwt.user.datepicker.client.DateBox;

/**
 * A date box whose pop-up date picker also lets the user pick the month and the year from
 * drop-down lists (search forms ask for dates far from today).
 */
public class CustomPopupDateBox extends DateBox {

    public CustomPopupDateBox() {
        getDatePicker().setYearAndMonthDropdownVisible(true);
        getDatePicker().setYearArrowsVisible(true);
        addStyleName("customPopupDateBox");
    }
}
