/*
 * Edits a date-time value in a date box that shows and accepts the display format, while getValue
 * and setValue exchange the value in the standard format. Each change made in the box re-runs
 * validate and then fires an RHSValueChangeEvent, which reaches the handlers added through
 * addChangeHandler. Validity only means that the box could turn its text into a Date.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.events.RHSValueChangeEvent;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.TitleConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.utils.StandardDateFormatter;
import com.ericsson.cms.epgmgmt.client.widget.EpgDateBox;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.i18n.client.DateTimeFormat;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * This widget is used to get a date value. It contains a
 * validator(@see {@link ValueDateBox#validate()}) to check that the date
 * string the user set could be parsed.
 * 
 * 
 */
public class ValueDateBox extends SingleValueWidget
{
    private final Logger logger = Logger.getLogger("ValueDateBox");
    private static final String DATE_BOX_WIDTH = "125px";
    private static final String DATE_FORMAT = StandardDateFormatter
        .getDisplayDateTimeFormat();
    private final TitleConstantsWrapper myConstants = new TitleConstantsWrapper();
    /**
     * Used for the string exchanged through getValue and setValue, not for what the user types.
     */
    private final DateTimeFormat dateFormater = DateTimeFormat
        .getFormat(StandardDateFormatter.getStandardDateTimeFormat());

    /**
     * Constructor. Initialize EPGDateBox: 1.Add tooltip.
     */
    public ValueDateBox()
    {
        final EpgDateBox epgDateBox = new EpgDateBox(DATE_FORMAT);
        // The tooltip ends with the display format, so the user sees the expected pattern.
        epgDateBox.setTitle(myConstants.validDateTitle() + " " + DATE_FORMAT);
        epgDateBox.setTextBoxWidth(DATE_BOX_WIDTH);
        epgDateBox.addValueChangeHandler(new ValueChangeHandler<Date>()
        {

            @Override
            public void onValueChange(ValueChangeEvent<Date> event)
            {
                // Validation runs before listeners are told, so the box colour is already current
                // when they react.
                validate();
                RHSValueChangeEvent chngEvent = new RHSValueChangeEvent();
                fireEvent(chngEvent);
            }
        });

        setWidget(epgDateBox);
    }

    /**
     * @param date
     *            The widget will be initialized with it.
     */
    public ValueDateBox(final String date)
    {
        this();
        // The string must not be null; an empty string leaves the box blank.
        if (!date.isEmpty())
        {
            setValue(date);
        }

    }

    @Override
    public String getValue()
    {
        Date value = getDateBox().getValue();
        if (value == null)
        {
            // When the text can't be parsed, the raw text is returned instead of null, so the
            // caller still gets what was typed.
            return getDateBox().getStringValue();
        }
        return dateFormater.format(value);
    }

    @Override
    public boolean validate()
    {
        // The colour is reset first so that a corrected date loses its red background.
        getDateBox().setTextBoxBgColor("#ffffff");
        boolean valid = getDateBox().getValue() != null;
        if (!valid)
        {
            getDateBox().setTextBoxBgColor("#ffcccc");
        }
        return valid;
    }

    private EpgDateBox getDateBox()
    {
        // The cast holds because the constructor sets an EpgDateBox as the wrapped widget.
        return (EpgDateBox) getWidget();
    }

    @Override
    public void setValue(String value)
    {
        try
        {
            getDateBox().setValue(dateFormater.parse(value));
        }
        catch (IllegalArgumentException e)
        {
            // A string not in the standard format is logged, and the box keeps its previous value.
            logger.log(Level.WARNING, "Invalid date formate." + value, e);
        }

    }
}
