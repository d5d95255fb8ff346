package com.ericsson.cms.epgmgmt.client.widget;

import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.shared.HasHandlers;

import java.util.Date;

/**
 * The value change of a date box: fired only when the date really changed, carrying a copy.
 */
public class EpgDateChangeEvent extends ValueChangeEvent<Date> {

    public static <S extends HasValueChangeHandlers<Date> & HasHandlers> void fireIfNotEqualDates(S source,
            Date oldValue, Date newValue) {
        if (ValueChangeEvent.shouldFire(source, oldValue, newValue)) {
            source.fireEvent(new EpgDateChangeEvent(newValue));
        }
    }

    protected EpgDateChangeEvent(Date value) {
        super(value == null ? null : new Date(value.getTime()));
    }
}
