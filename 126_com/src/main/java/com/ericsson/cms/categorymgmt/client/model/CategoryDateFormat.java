/*
 * Adapts a DateTimeFormat pattern to the date input widget's format interface. Parsing is strict
 * and yields null for null, empty or non-matching text; formatting turns a null date into an empty
 * string; reset does nothing.
 */
package com.ericsson.cms.categorymgmt.client.model;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.DateTimeInputWidget;

import java.util.Date;

public class CategoryDateFormat extends DateTimeFormat implements DateTimeInputWidget.Format 
{

	public CategoryDateFormat(String pattern) 
	{
		super(pattern);
	}
	
	@Override
	public Date parse(DateTimeInputWidget field, String source, boolean reportError)
	{
		Date date = null;

        if (source != null && source.length() > 0) 
        {
            try
            {
                // Strict parsing rejects values the lenient parse would roll over, such as a month
                // of 13 with the yyyy-MM-dd pattern.
                date = super.parseStrict(source);
            }
            catch (IllegalArgumentException iae) 
            {
                /* Text that does not match the pattern yields a null date */
            }
        }
        
		return date;
	}

	@Override
	public String format(DateTimeInputWidget field, Date date) 
	{
		String strDate = "";
        if (date != null) 
        {
            strDate = super.format(date);
        }
		return strDate;
	}

	@Override
	public void reset(DateTimeInputWidget field, boolean reportError) 
	{
		// Do nothing
	}

}
