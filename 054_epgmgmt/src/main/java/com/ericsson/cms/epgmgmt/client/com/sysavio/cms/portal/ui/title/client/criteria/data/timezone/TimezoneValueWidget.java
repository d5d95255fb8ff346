/*
 * Holds a timezone value such as "GMT+05" and shows it as the caption of a drop-down button.
 * Clicking the button opens a new TimezonePickerPopup, seeded with the current value. The popup
 * hands its choice back through an ISave callback, which updates both the value and the caption.
 * The constructor normalises its input against a GMT-offset pattern, and validate accepts any
 * non-empty value. Error states are passed straight to the button.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.timezone;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.SingleValueWidget;
import com.ericsson.cms.epgmgmt.client.widget.ErrorState;
import com.ericsson.cms.epgmgmt.client.widget.ISave;
import com.ericsson.cms.epgmgmt.client.widget.basic.DropDownButton;
import com.google.common.base.Strings;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.regexp.shared.RegExp;

import java.util.Date;

public class TimezoneValueWidget extends SingleValueWidget implements ErrorState {

    private String value;
    // widget that holds value for timezone selection
    private final DropDownButton captionWidget = new DropDownButton();
    
    /**
     * Accepts "GMT", a sign and two hour digits from 00 to 12; for example "GMT-07" matches, while
     * "GMT+13" and "GMT+5" do not.
     */
    private final RegExp pattern = RegExp.compile("^GMT[+-](0\\d|1[0-2])$");
    
    public TimezoneValueWidget() {
        this("");
    }

    public TimezoneValueWidget(String val) {
        setWidget(captionWidget);
        if (Strings.isNullOrEmpty(val)) {
            // default to the local timezone, e.g. "GMT+05"
            DateTimeFormat format = DateTimeFormat.getFormat("ZZZZ");
            // The first six characters keep only the sign and hours, so "GMT+05:30" becomes
            // "GMT+05" and any minute offset is dropped.
            value = format.format(new Date()).substring(0, 6);
            // A local zone outside the pattern leaves the value empty, which validate then
            // rejects.
            value = pattern.test(value) ? value : "";
        } else if (pattern.test(val)) {
            value = val;
        } else {
            value = "";
        }
        captionWidget.setCaption(value);
        // create data save instance
        ISave data = new ISave() {

            @Override
            public void save(String data) {
                // The popup's onOK calls this with the chosen attachment, or with "" when nothing
                // was picked, which makes validate fail.
                value = data;
                captionWidget.setCaption(value);
            }
        };
        // respond to timezone selection request
        captionWidget.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // A fresh popup is built on each click, and setValue highlights the current zone
                // in its grid.
                TimezonePickerPopup schedulePickerPopupPanel = new TimezonePickerPopup(data);
                schedulePickerPopupPanel.setValue(value);
                schedulePickerPopupPanel.showPanel(captionWidget);
            }

        });

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.SingleValueWidget
     * #validate()
     */
    @Override
    public boolean validate() {
        // Only emptiness is checked here; the format is not.
        return !Strings.isNullOrEmpty(value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.SingleValueWidget
     * #setValue(java.lang.String)
     */
    @Override
    public void setValue(String value) {
        // Stored as given, without the pattern check the constructor applies.
        this.value = value;
        captionWidget.setCaption(value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.SingleValueWidget
     * #getValue()
     */
    @Override
    public String getValue() {
        return value;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ericsson.cms.epgmgmt.client.widget.ErrorState#setErrorState
     * ()
     */
    @Override
    public void setErrorState() {
        captionWidget.setErrorState();
    }

    @Override
    public void setErrorState(String tip) {
        captionWidget.setErrorState(tip);

    }

    @Override
    public void clearErrorState() {
        captionWidget.clearErrorState();

    }

}
