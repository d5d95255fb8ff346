/*
 * Wraps a drop-down time picker for a day-of-month-or-week, hour and minute offset, and converts
 * it to and from a "DD:HH:MM:00" string. The picker starts at zero. A value counts as valid only
 * when at least one of the three parts is non-zero.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data;

import com.ericsson.cms.epgmgmt.client.widget.picker.time.DropDownTimeWidget;
import com.ericsson.cms.epgmgmt.client.widget.picker.time.TimePickerPopupPanelMode;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.gwt.i18n.client.NumberFormat;

import java.util.List;

public class TimePickerValueWidget extends SingleValueWidget
{
    private DropDownTimeWidget timePicker;

    private static final NumberFormat NUMBER_FORMAT = NumberFormat
        .getFormat("00");

    public TimePickerValueWidget()
    {
        // Passes "" so that nothing is loaded and the picker stays at zero.
        this("");
    }

    public TimePickerValueWidget(final String value)
    {
        timePicker = new DropDownTimeWidget(0L, 0L, 0L,
            TimePickerPopupPanelMode.HAS_DAYS_OF_MONTH);
        setWidget(timePicker);

        setDatePickerValue(value);
    }

    public TimePickerValueWidget(final String value,
        final boolean isCalendarStyle)
    {
        timePicker = new DropDownTimeWidget(0L, 0L, 0L,
            TimePickerPopupPanelMode.HAS_DAYS_OF_MONTH, isCalendarStyle);
        setWidget(timePicker);

        setDatePickerValue(value);
    }

    @Override
    public boolean validate()
    {
        timePicker.clearErrorState();
        // Example: day 0, hour 0, minute 0 fails and marks the picker; day 0, hour 0, minute 1
        // passes.
        boolean validate =
            (timePicker.getDayOfMonthOrWeek() != 0)
                || (timePicker.getHour() != 0)
                || (timePicker.getMinute() != 0);
        if (!validate)
        {
            timePicker.setErrorState();
        }
        return validate;
    }

    @Override
    public void setValue(String value)
    {
        setDatePickerValue(value);
    }

    @Override
    public String getValue()
    {
        // Each part is padded to two digits, and seconds are always "00". Example: day 3, hour 7,
        // minute 5 give "03:07:05:00".
        return Joiner.on(':').join(
            NUMBER_FORMAT.format(timePicker.getDayOfMonthOrWeek()),
            NUMBER_FORMAT.format(timePicker.getHour()),
            NUMBER_FORMAT.format(timePicker.getMinute()), "00");
    }

    private void setDatePickerValue(final String value)
    {
        if (!Strings.isNullOrEmpty(value))
        {
            // Only the first three colon-separated parts are read, so trailing seconds are
            // ignored. Fewer than three parts, or a non-numeric part, make this throw; save() is
            // called only once all three parts are set.
            List<String> values = Splitter.on(':').splitToList(value);
            timePicker.setDayOfMonthOrWeek(Integer.parseInt(values.get(0)));
            timePicker.setHour(Integer.parseInt(values.get(1)));
            timePicker.setMinute(Integer.parseInt(values.get(2)));
            timePicker.save();
        }
    }
}
