/*
 * Edits a date-time criterion value through a DateBox that parses and formats with a fixed
 * pattern. The constructor builds the DateBox and installs it as the container's widget, so
 * getDateBox can cast it back. Each change first validates, which toggles the "pinkbox" style,
 * then fires RHSValueChangeEvent to handlers added through addChangeHandler.
 */
package com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria.data;

import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.TitleConstants;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria.data.events.RHSValueChangeEvent;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.datepicker.client.DateBox;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.DateBoxWidget;

import java.util.Date;

public class ValueDateBox extends SingleValueWidget {
    private final static int VISIBLE_LENGTH = 20;
	/**
	 * The quoted space puts a literal space between the date part and the time part.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd' 'HH:mm:ss";
	private TitleConstants myConstants = GWT.create(TitleConstants.class);
	private DateTimeFormat dateFormater = DateTimeFormat.getFormat(DATE_FORMAT);
    
	public ValueDateBox() {
		final DateBox dateBox = new DateBoxWidget();
		dateBox.setTitle(myConstants.validDateTitle() + " " + dateFormater.getPattern());
		DateBox.DefaultFormat fmt = new DateBox.DefaultFormat(dateFormater);
		dateBox.getTextBox().setVisibleLength(VISIBLE_LENGTH);
		dateBox.setFormat(fmt);
		dateBox.setTitle(myConstants.validDateTitle() + " " + dateFormater.getPattern());
		dateBox.addValueChangeHandler(new ValueChangeHandler<Date>() {
			@Override
			public void onValueChange(ValueChangeEvent<Date> event) {
                validate();
                RHSValueChangeEvent chngEvent = new RHSValueChangeEvent();
                fireEvent(chngEvent);               
			}
		});
		setWidget(dateBox);
	}
	
	public ValueDateBox(String date) {
		this();
		// date must be non-null; an empty string leaves the box blank.
		if (!date.isEmpty()) {
			setValue(date);
		}
	}

	@Override
	public String getValue() {
		// When the typed text does not parse, DateBox reports null, so the raw text is returned
		// instead.
		Date value = getDateBox().getValue();
		if (value == null) {
			return getDateBox().getTextBox().getValue();
		} else {
            return dateFormater.format(value);
		}
	}
	
	@Override
	public boolean validate() {
        // Removing the style first lets a valid value clear an earlier mark; any text that does
        // not parse counts as invalid.
        getDateBox().getTextBox().removeStyleName("pinkbox");
	    boolean valid = getDateBox().getValue() != null; 
        if (!valid) {
            getDateBox().getTextBox().addStyleName("pinkbox");
        }
		return valid;
	}

	private DateBox getDateBox() {
		return ((DateBox) this.getWidget());
	}

	@Override
	public void setValue(String value) {
	    try {
	        // DateTimeFormat.parse throws IllegalArgumentException when the text does not match
	        // the pattern.
	        getDateBox().setValue(dateFormater.parse(value));
	    } catch (IllegalArgumentException e) {
	        // Unparseable input leaves the current value unchanged.
	        return;
	    }
	}

	@SuppressWarnings("unused")
	private String addTime(String date) {
		String suffix = "T00:00:00.000";
		return date + suffix;
	}

	@SuppressWarnings("unused")
	private String stripTime(String date) {
		if (date.length() > 10) {
			return date.substring(0, 10);
		} else {
			return date;
		}
	}

}
