/*
 * Holds the shared state and value plumbing for the date box: the text box, the clear and calendar
 * images, the date picker, and a DefaultDateTimeFormatter built from the given format. It
 * implements HasValue<Date> with the text box as the source of truth. getValue parses the box's
 * text, and setValue delegates to the subclass's setDatePickerValue, which writes the text and
 * syncs the picker. Error marking is forwarded to the text box, and a lazily created editor
 * adapter supports GWT editor frameworks.
 */
package com.ericsson.cms.epgmgmt.client.widget;

import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.ericsson.cms.epgmgmt.client.widget.basic.TextBoxWidget;
import com.google.gwt.editor.client.IsEditor;
import com.google.gwt.editor.client.LeafValueEditor;
import com.google.gwt.editor.client.adapters.TakesValueEditor;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.datepicker.client.DatePicker;

import java.util.Date;

public abstract class EpgDateBoxBase extends Composite implements ErrorState
        , HasValue<Date>, IsEditor<LeafValueEditor<Date>> {

    protected final static String IMAGES_FIELD_DATE_PNG = "cms_epgmgmt_ui/images/form-field-date.png";
    protected final static String IMAGES_CLEAN_PNG = "cms_epgmgmt_ui/images/X_black_16px.svg";

    protected final static String STYLE_DATE_BOX = "epg-popup-DateBox";
    protected final static String STYLE_DATE_TEXT_BOX = "epg-popup-dateTextBox";
    protected final static String STYLE_TOOGLE_IMAGE = "epg-toggle-image";

    protected final static String CLEAN_ICON_WIDTH = "18px";
    protected final static String DEFAULT_DATE_BOX_WIDTH = "112px";

    /**
     * Sentinel meaning no initial value has been recorded yet; both setValue and valueIsChanged
     * compare initValue against it.
     */
    protected final static String NULL_DATE_VALUE = "0000-00-00-00";


    protected final TextBoxWidget textBoxWidget = new TextBoxWidget();
    protected final Image cleanImg;
    protected final Image dateFieldIcon;
    protected final DatePickerWidget datePicker;
    protected LeafValueEditor<Date> editor;
    protected DefaultDateTimeFormatter formatter;

    /**
     * The box text captured by the first setValue(Date), later compared by valueIsChanged.
     */
    protected String initValue = NULL_DATE_VALUE;
    protected boolean isInvalidDate = false;
    /**
     * When true, a blank text box is not reported as an invalid date.
     */
    protected boolean nullable;
    /**
     * When true, onTextBoxUpdate also syncs and fires for text that parses to null.
     */
    protected boolean fireNullValues = false;
    
    /**
     * boxWidht sets only the text box width; the images are created here, and the subclass lays
     * them out.
     */
    public EpgDateBoxBase(DatePickerWidget datePicker, String format, String boxWidht) {
        this.cleanImg = WidgetUtils.crateImage(IMAGES_CLEAN_PNG, CLEAN_ICON_WIDTH, "16px");
        this.dateFieldIcon = WidgetUtils.crateImage(IMAGES_FIELD_DATE_PNG, "18px", "18px");
        this.datePicker = datePicker;
        this.formatter = new DefaultDateTimeFormatter(format);
        textBoxWidget.setWidth(boxWidht);
        textBoxWidget.setStylePrimaryName(STYLE_DATE_TEXT_BOX);
    }

    abstract void setInvalidDateStyle(boolean isInvalid);
    
    /**
     * updateBoxText true writes the date into the text box; false keeps the typed text and only
     * syncs the picker.
     */
    abstract void setDatePickerValue(Date oldDate, Date date, boolean updateBoxText);

    @Override
    public HandlerRegistration addValueChangeHandler(
            ValueChangeHandler<Date> handler) {
        return addHandler(handler, ValueChangeEvent.getType());
    }

    /**
     * One handler receives focus, blur, click and key-down events; direction estimation is turned
     * off so typed text does not change the box's text direction.
     */
    protected void setTextBoxWidgetHandler(EpgDateBoxHandler handler) {
        textBoxWidget.addFocusHandler(handler);
        textBoxWidget.addBlurHandler(handler);
        textBoxWidget.addClickHandler(handler);
        textBoxWidget.addKeyDownHandler(handler);
        textBoxWidget.setDirectionEstimator(false);
    }
    
    /**
     * Returns an editor for the date. This can be used when a
     * <code>DateBox</code> is nested inside a more complex editor.
     * 
     * @return the value editor
     */
    @Override
    public LeafValueEditor<Date> asEditor() {
        // Created once and then reused, so every caller gets the same adapter.
        if (editor == null) {
            editor = TakesValueEditor.of(this);
        }
        return editor;
    }
    
    /**
     * Gets the date associated with the date box, or null when the text is blank.
     * 
     * @return the date
     */
    @Override
    public Date getValue() {
        // Each call re-parses the text with toDateWithTimeZone; the picker's own value is not
        // consulted.
        if (StringUtils.isBlank(textBoxWidget.getValue())) {
            return null;
        }
        return formatter.toDateWithTimeZone(textBoxWidget.getValue());
    }

    /**
     * Sets a new date without firing events. The text of the first assigned
     * value is kept as the initial value.
     * 
     * @param date
     */
    @Override
    public void setValue(final Date date) {
    	// The text is written first, so the initial value captured below is the formatted text;
    	// setInvalidDateStyle(false) then drops any error left from earlier typing.
    	setValue(date, false);
    	setInvalidDateStyle(false);
    	boolean isFirstAssignValue = NULL_DATE_VALUE.equals(initValue);
    	if (isFirstAssignValue) {
    		this.initValue = textBoxWidget.getText();
    	}
    }
    
    @Override
    public void setValue(final Date date, final boolean fireEvents) {
    	// The previous date is read from the picker before it is overwritten, and it is what
    	// fireIfNotEqualDates receives as the old value.
    	final Date oldDate = datePicker.getValue();
    	setDatePickerValue(oldDate, date, true);
        if (fireEvents) {
            EpgDateChangeEvent.fireIfNotEqualDates(this, oldDate, date);
        }
    }

    @Override
    public void setErrorState() {
        textBoxWidget.setErrorState();
    }

    @Override
    public void setErrorState(String tip) {
        textBoxWidget.setErrorState(tip);
    }

    @Override
    public void clearErrorState() {
        textBoxWidget.clearErrorState();
    }

    public int getTabIndex() {
        return textBoxWidget.getTabIndex();
    }

    public String getStringValue() {
        return textBoxWidget.getValue();
    }

    public int getCursorPos() {
        return textBoxWidget.getCursorPos();
    }

    public DatePicker getDatePicker() {
        return datePicker;
    }

    public boolean getFireNullValues() {
        return fireNullValues;
    }

    public void setAccessKey(final char key) {
        textBoxWidget.setAccessKey(key);
    }

    public void setReadOnly(final boolean readOnly) {
        // Read-only disables the box and hides both images, whereas the subclass's setEnabled
        // keeps the images visible.
        textBoxWidget.setEnabled(!readOnly);
        cleanImg.setVisible(!readOnly);
        dateFieldIcon.setVisible(!readOnly);
    }

    public void setFireNullValues(final boolean fireNullValues) {
        this.fireNullValues = fireNullValues;
    }

    public void setFocus(final boolean focused) {
        textBoxWidget.setFocus(focused);
    }

    public void setTabIndex(final int index) {
        textBoxWidget.setTabIndex(index);
    }

    public boolean isInvalidDate() {
        return isInvalidDate;
    }
    
    public boolean isNullable() {
        return nullable;
    }
    
    public void setNullable(final boolean nullable) {
        this.nullable = nullable;
    }
    
    public void setTextBoxWidth(String dateBoxWidth) {
    	textBoxWidget.setWidth(dateBoxWidth);
    }
    
    public void setTextBoxBgColor(String color) {
    	textBoxWidget.getElement().getStyle().setBackgroundColor(color);
    }
}
