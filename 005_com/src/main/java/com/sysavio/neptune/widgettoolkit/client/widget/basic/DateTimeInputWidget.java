package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import java.util.Date;

import com.google.gwt.user.datepicker.client.DateBox;
import com.google.gwt.user.datepicker.client.DatePicker;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Date (and time) input: a text box that parses and shows its value through a {@link Format}, with
 * a date picker.
 */
public class DateTimeInputWidget extends DateBox implements INeptuneWidget {

    /**
     * Turns the widget's text into a date and back.
     */
    public interface Format {

        String format(DateTimeInputWidget widget, Date date);

        /**
         * @param reportError whether a text that is no date is shown as an error
         * @return the date, or null when the text is no date
         */
        Date parse(DateTimeInputWidget widget, String text, boolean reportError);

        /**
         * Clears the error state of the widget.
         */
        void reset(DateTimeInputWidget widget, boolean reportError);
    }

    public DateTimeInputWidget(DatePicker picker, Date date, final Format format) {
        super(picker, date, new FormatAdapter(format));
    }

    private static final class FormatAdapter implements DateBox.Format {

        private final Format format;

        FormatAdapter(Format format) {
            this.format = format;
        }

        @Override
        public String format(DateBox dateBox, Date date) {
            return format.format((DateTimeInputWidget) dateBox, date);
        }

        @Override
        public Date parse(DateBox dateBox, String text, boolean reportError) {
            return format.parse((DateTimeInputWidget) dateBox, text, reportError);
        }

        @Override
        public void reset(DateBox dateBox, boolean abandon) {
            format.reset((DateTimeInputWidget) dateBox, abandon);
        }
    }
}
