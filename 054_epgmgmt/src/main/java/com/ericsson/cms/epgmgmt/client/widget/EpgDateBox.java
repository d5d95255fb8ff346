/*
 * A date input widget built on EpgDateBoxBase, made of a text box, a clear icon, a calendar icon
 * and an auto-hiding popup date picker. The constructor lays out the panels and registers one
 * EpgDateBoxHandler for picker value changes, popup close, and text box focus, blur, click and key
 * events; that handler calls back into the IDateBoxClickHandler methods here. Typed text is parsed
 * through the shared formatter, and the box is marked invalid when parsing fails. A date picked in
 * the popup is written into the box, the popup is hidden and focus returns to the box, while the
 * allowPickerPopup flag keeps the popup from reopening until the next event loop.
 */
package com.ericsson.cms.epgmgmt.client.widget;

import com.ericsson.cms.epgmgmt.client.utils.StandardDateFormatter;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.ericsson.cms.epgmgmt.client.widget.basic.TipWidget;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;

import java.util.Date;

public class EpgDateBox extends EpgDateBoxBase implements HasEnabled, IDateBoxClickHandler {

    private static final String DEFAULT_FORAMT = StandardDateFormatter.getDisplayDateFormat();
    private static final String DATE_BOX_FORMAT_ERROR = "dateBoxFormatError";

    /**
     * Created with autoHide true, so a click outside closes it; InitPopupPanel makes the text box
     * an auto-hide partner so clicks in the box do not count as outside clicks.
     */
    private final PopupPanel popupPanel;
    private final HorizontalPanel floorHPanel = new HorizontalPanel();
    private final HorizontalPanel mainHPanel = new HorizontalPanel();
    /**
     * Cleared by preventDatePickerPopup and restored by a deferred command; read by onFocusPicker
     * and by the handler's onClose.
     */
    private boolean allowPickerPopup = true;
    /**
     * Used only in the invalid-format tooltip and in updateTextBox; the four-argument constructor
     * overwrites it with the format it receives.
     */
    private String formatPattern = DEFAULT_FORAMT;
    /**
     * Occupies the clear icon's slot in floorHPanel while the icon is removed, so the layout keeps
     * its width.
     */
    private final Label placeHolderLabelClean = WidgetUtils.createLabel(" ", "22px");
    /**
     * Sits at the end of mainHPanel until addTipIcon replaces it with a TipWidget.
     */
    private final Label placeHolderLabelTip = WidgetUtils.createLabel(" ", "1px");

    public EpgDateBox() {
        this(new DatePickerWidget(), null, DEFAULT_FORAMT, DEFAULT_DATE_BOX_WIDTH);
    }

    public EpgDateBox(String format) {
        this(new DatePickerWidget(), null, format, DEFAULT_DATE_BOX_WIDTH);
    }

    public EpgDateBox(String format, String width) {
        this(new DatePickerWidget(), null, format, width);
    }

    /**
     * Passes the picker, format and width to the base, then builds the layout; a non-null date is
     * applied through setValue, which also records the initial text.
     */
    public EpgDateBox(DatePickerWidget datePicker, Date date, String format, String boxWidht) {
        super(datePicker, format, boxWidht);
        formatPattern = format;

        popupPanel = new PopupPanel(true);

        InitElements();

        if (date != null) {
            setValue(date);
        }
    }

    /**
     * Builds floorHPanel with the text box first so the clean icon follows it, wraps everything in
     * mainHPanel through initWidget, and attaches the event handlers last.
     */
    protected void InitElements() {
        InitFloorHPanel();
        addCleanIcon();
        buildDateFieldIcon();
        InitPopupPanel();
        InitMainHPanel();
        InitDateBoxHandler();
    }

    protected void InitFloorHPanel() {
        floorHPanel.setStylePrimaryName(STYLE_DATE_BOX);
        floorHPanel.getElement().getStyle().setProperty("verticalAlign", "middle");
        floorHPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        floorHPanel.add(textBoxWidget);
    }

    protected void InitPopupPanel() {
        popupPanel.addAutoHidePartner(textBoxWidget.getElement());
        popupPanel.setWidget(datePicker);
        popupPanel.setStyleName("dateBoxPopup");
    }

    protected void InitMainHPanel() {
        mainHPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        mainHPanel.add(floorHPanel);

        mainHPanel.add(WidgetUtils.createLabel(" ", "7px"));
        mainHPanel.add(dateFieldIcon);
        mainHPanel.add(placeHolderLabelTip);

        initWidget(mainHPanel);
    }

    protected void InitDateBoxHandler() {
        // A single handler instance serves the picker, the text box and the popup.
        EpgDateBoxHandler handler = new EpgDateBoxHandler(this);

        datePicker.addValueChangeHandler(handler);
        setTextBoxWidgetHandler(handler);
        popupPanel.addCloseHandler(handler);
    }

    /**
     * Appended after whatever mainHPanel already holds, so the icon lands to the right of the tip
     * slot.
     */
    public void addExtraTipIcon(ToggleImage<Object> extraTipIcon) {
        mainHPanel.add(extraTipIcon);
    }

    /**
     * Removing the placeholder first means the slot holds either the placeholder or the icon;
     * during construction the placeholder is not yet in the panel, so the remove finds nothing to
     * take out.
     */
    private void addCleanIcon() {
        cleanImg.setStyleName("epg-toggle-image");
        cleanImg.addClickHandler(createCleanClickHandler());
        cleanImg.getElement().getStyle().setProperty("cursor", "pointer");
        cleanImg.getElement().getStyle().setProperty("verticalAlign", "middle");
        floorHPanel.remove(placeHolderLabelClean);
        floorHPanel.add(cleanImg);
    }

    /**
     * Replaces the 1px spacer; a second call adds another TipWidget, because the spacer is already
     * gone.
     */
    public void addTipIcon(String tipMessage) {
        mainHPanel.remove(placeHolderLabelTip);
        mainHPanel.add(new TipWidget(tipMessage));
    }

    private void buildDateFieldIcon() {
        dateFieldIcon.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                // Clicks are ignored while disabled, and nothing happens if the popup is already
                // showing.
                if (!isEnabled()) {
                    return;
                }
                if (!isPickerOnShow()) {
                    onDisplayPicker();
                }
            }
        });
        dateFieldIcon.getElement().getStyle().setProperty("cursor", "pointer");
        dateFieldIcon.getElement().getStyle().setProperty("verticalAlign", "middle");
    }

    private void removeCleanIcon() {
        floorHPanel.remove(cleanImg);
        floorHPanel.add(placeHolderLabelClean);
    }

    private ClickHandler createCleanClickHandler() {

        return new ClickHandler() {

            @Override
            public void onClick(final ClickEvent event) {
                if (!isEnabled()) {
                    return;
                }
                // Clears the text, swaps the icon for its spacer and drops any error marker
                // together with the invalid flag.
                textBoxWidget.setValue("");
                removeCleanIcon();
                clearErrorState();
                setInvalidDateStyle(false);
            }
        };
    }

    @Override
    public void setInvalidDateStyle(final boolean isInvalid) {
        if (isInvalid) {
            setErrorState("Date format is incorrect. The correct format is \"" + formatPattern + "\".");
            isInvalidDate = true;
        }
        else {
            clearErrorState();
            isInvalidDate = false;
        }
    }

    @Override
    public void setDatePickerValue(final Date oldDate, final Date date, final boolean updateBoxText) {
        if (updateBoxText) {
            formatterReset();

            textBoxWidget.setText(formatter.format(date));
            addCleanIcon();
            clearErrorState();
        }

        if (date != null) {
            final Date localDate = formatter.toDate(textBoxWidget.getText());
            datePicker.setCurrentMonth(localDate);
            datePicker.setValue(localDate, false);
        }
    }

    public void hideDatePicker() {
        popupPanel.hide();
    }

    @Override
    public boolean isPickerOnShow() {
        return popupPanel.isShowing();
    }

    public void setValue(final Date date, final int timeZoneOffsetInMinutes) {
        // The offset is set on the shared formatter before the date is applied.
        formatter.setTimezoneOffset(timeZoneOffsetInMinutes);
        setValue(date);
    }

    public void setValue(final String dateText) {
        final Date date = formatter.toDate(dateText);
        setValue(date);
    }

    public void setTimezoneOffset(final int timeZoneOffsetInMinutes) {
        formatter.setTimezoneOffset(timeZoneOffsetInMinutes);
    }

    /**
     * Parses the trimmed text and returns null when it does not parse. A blank box in a nullable
     * widget is accepted silently. Any other failure calls setInvalidDateStyle(isDisplayError), so
     * passing false clears the error instead of showing it. Example: text "  " with nullable true
     * returns null and leaves the style alone; with nullable false and isDisplayError true, it
     * shows the format tooltip.
     */
    private Date convertsToDate(final boolean isDisplayError) {
        if (isDisplayError) {
            formatterReset();
        }

        final String text = StringUtils.trim(textBoxWidget.getText());
        final Date date = formatter.toDate(text);

        if ((null == date) && (!(nullable && text.trim().isEmpty()))) {
            setInvalidDateStyle(isDisplayError);
        }
        return date;
    }

    private void formatterReset() {
        this.removeStyleName(DATE_BOX_FORMAT_ERROR);
    }

    private void updateTextBox(final Date date) {
        // Formats the date with formatPattern, also handing the current box text to
        // formatDateTime.
        String dateTxt = formatter.formatDateTime(date, getStringValue(), formatPattern);

        textBoxWidget.setText(dateTxt);
    }

    public void setTextWidth(final String width) {
        floorHPanel.setWidth(width);
    }

    public void setMainWidth(final String width) {
        mainHPanel.setWidth(width);
    }

    private void preventDatePickerPopup() {
        allowPickerPopup = false;
        // Avoid launching the date picker again when the text box gets the focus back;
        // popups are allowed again after the current event loop.
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {

            @Override
            public void execute() {
                allowPickerPopup = true;
            }
        });
    }

    /**
     * Changes only the text, the icon and the error state; the picker value is not touched here
     * and no change event is fired.
     */
    public void changeValue(Date date) {
        formatterReset();
        updateTextBox(date);
        addCleanIcon();
        clearErrorState();
    }

    public boolean valueIsChanged() {
        // True only once setValue has recorded an initial text and the current text differs from
        // it; before any setValue it stays false, whatever is typed.
        if (!NULL_DATE_VALUE.equals(initValue) && !StringUtils.isEqual(initValue, getStringValue())) {
            return true;
        }
        return false;
    }

    @Override
    public void onDisplayPicker() {
        // Parsing without error display means opening the picker clears an earlier error instead
        // of raising one; an empty or unparsable box opens the picker on today's date.
        Date parsedDate = convertsToDate(false);
        if (parsedDate == null) {
            parsedDate = new Date();
        }
        datePicker.activeDayClickEvent(parsedDate);
        popupPanel.showRelativeTo(this);
    }

    @Override
    public void onTextBoxUpdate() {
        // Parses with error display. The picker is synced and a change event is raised when the
        // text parses, or also for a null result when fireNullValues is set; the picker's previous
        // value is the old date that fireIfNotEqualDates compares against.
        final Date parsedDate = convertsToDate(true);
        if (fireNullValues || (parsedDate != null)) {
            final Date oldDate = datePicker.getValue();
            setDatePickerValue(oldDate, parsedDate, false);
            EpgDateChangeEvent.fireIfNotEqualDates(this, oldDate, parsedDate);
        }
    }

    @Override
    public void onFocusPicker() {
        // Focus opens the picker unless a date was just picked, which leaves allowPickerPopup
        // false, or the popup is already open.
        if (allowPickerPopup()) {
            if (!isPickerOnShow()) {
                onDisplayPicker();
            }
        }
    }

    @Override
    public void onPickerKeyUp() {
        // Hides the popup, then re-parses with error display; the parsed date is not pushed to the
        // picker and no change event is fired.
        hideDatePicker();
        convertsToDate(true);
    }

    @Override
    public void setValueChange(Date date) {
        // Runs when the picker's value changes. preventDatePickerPopup runs before setFocus so
        // that the resulting focus event finds allowPickerPopup false.
        changeValue(date);
        hideDatePicker();
        preventDatePickerPopup();
        textBoxWidget.setFocus(true);
    }

    @Override
    public boolean allowPickerPopup() {
        return allowPickerPopup;
    }

    @Override
    public boolean isEnabled() {
        return textBoxWidget.isEnabled();
    }

    @Override
    public void setEnabled(final boolean enable) {
        // Unlike setReadOnly in the base, which hides the icons, this keeps them visible and
        // enables or disables them together with the text box; the icon click handlers also check
        // isEnabled.
        textBoxWidget.setEnabled(enable);

        WidgetUtils.enableWidget(cleanImg, enable);
        WidgetUtils.enableWidget(dateFieldIcon, enable);
    }
}
