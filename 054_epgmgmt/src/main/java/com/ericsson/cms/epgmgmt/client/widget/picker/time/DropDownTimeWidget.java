/*
 * Drop-down button that shows a time selection as text and opens a TimePickerPopupPanel on each
 * click. Each constructor builds one TimePickerDataHolder with the button as its save target,
 * fills it, and saves once so the button starts with text. It then registers the click handler,
 * and the popup edits that same holder. The mode chosen at construction fixes which fields the
 * popup offers and how the text is formatted. Most setters change the holder only; the text
 * refreshes after save() or setHourAndUpdateUI.
 */
package com.ericsson.cms.epgmgmt.client.widget.picker.time;

import com.ericsson.cms.epgmgmt.client.widget.ErrorState;
import com.ericsson.cms.epgmgmt.client.widget.basic.DropDownButton;
import com.ericsson.cms.epgmgmt.client.widget.basic.TipWidgetBinder;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;

import java.util.List;

/**
 * Time widget which utilizes the three sub widget(TimePickerDataHolder,TimePickerPopupPanel ,
 * DropDownButton
 * 
 */
public class DropDownTimeWidget extends Composite implements ErrorState {
    private final DropDownButton ddw = new DropDownButton();
    private final TimePickerDataHolder dataHandler;
    
    public DropDownTimeWidget() {
        // Chains to hour 0, minute 0, day 1 in NORMAL mode.
        this(TimePickerPopupPanelMode.NORMAL);
    }
    
    public DropDownTimeWidget(final TimePickerPopupPanelMode mode) {
        this(0L, 0L, 1L, mode);
    }
    
    public DropDownTimeWidget(final long selectedHour, final long selectedMinute, final long selectedWeekOrMonth, final TimePickerPopupPanelMode mode) {
        this(selectedHour, selectedMinute, selectedWeekOrMonth, mode, true);// by default ,we set isCalendarStyle to
                                                                            // true.
                                                                            // It means the day starts at 1
    }
    
    /**
     * It supports the selecting day in month starts from 0 and the day of week starts from 1.
     * 
     * @param selectedHour
     * @param selectedMinute
     * @param selectedWeekOrMonth
     * @param mode
     * @param isCalendarStyle
     *            is true if day of month starts from 1, otherwise starting from 0.
     */
    public DropDownTimeWidget(final long selectedHour, final long selectedMinute, final long selectedWeekOrMonth, final TimePickerPopupPanelMode mode, final boolean isCalendarStyle) {
        this.dataHandler = new TimePickerDataHolder(ddw, mode);
        dataHandler.setCalendarStyle(isCalendarStyle);
        dataHandler.setHour((int) selectedHour);
        dataHandler.setMinute((int) selectedMinute);
        // The long arguments are narrowed with a plain cast, so only values within int range pass
        // through unchanged.
        dataHandler.setDayOfMonthOrWeek((int) selectedWeekOrMonth);
        // The initial save gives the button its first text before any click.
        dataHandler.save();
        ddw.addClickHandler(new ClickHandler() {
            public void onClick(final ClickEvent event) {
                final TimePickerPopupPanel timePickerPopupPanel = new TimePickerPopupPanel(dataHandler);
                timePickerPopupPanel.showPanel(ddw);
            }
        });
        initWidget(ddw);
    }
    
    /**
     * The constructor for fixation num
     * 
     * @param finxationNums
     * @param selectedNum
     */
    public DropDownTimeWidget(final List<String> finxationNums, final String selectedNum) {
        // Fixed-list mode sets only the option list and the selected entry; hour, minute and day
        // stay at the int default of 0.
        this.dataHandler = new TimePickerDataHolder(ddw, TimePickerPopupPanelMode.FIXATION_NUM);
        dataHandler.setFixationNums(finxationNums);
        dataHandler.setSelectedFixationNum(selectedNum);
        // In FIXATION_NUM mode toString returns the selected entry itself, so that entry becomes
        // the button text.
        dataHandler.save();
        ddw.addClickHandler(new ClickHandler() {
            public void onClick(final ClickEvent event) {
                final TimePickerPopupPanel timePickerPopupPanel = new TimePickerPopupPanel(dataHandler);
                timePickerPopupPanel.showPanel(ddw);
            }
        });
        initWidget(ddw);
    }
    
    /**
     * Updates the holder only; the button text changes at the next save().
     */
    public void setSelected(final String selected) {
        this.dataHandler.setSelectedFixationNum(selected);
    }
    
    public TimePickerDataHolder getDataHandler() {
        return dataHandler;
    }
    
    @Override
    public void setWidth(final String width) {
        ddw.setWidth(width);
    }
    
    public void setEnabled(final boolean enabled) {
        ddw.setEnabled(enabled);
    }
    
    public int getDayOfMonthOrWeek() {
        return dataHandler.getDayOfMonthOrWeek();
    }
    
    public int getHour() {
        return dataHandler.getHour();
    }
    
    public int getMinute() {
        return dataHandler.getMinute();
    }
    
    public void setDayOfMonthOrWeek(final int day) {
        dataHandler.setDayOfMonthOrWeek(day);
    }
    
    public void setHour(final int hour) {
        dataHandler.setHour(hour);
    }
    
    public void setHourAndUpdateUI(final int hour) {
        setHour(hour);
        dataHandler.save();// update UI of dropdown widget.
    }
    
    public void setMinute(final int minute) {
        dataHandler.setMinute(minute);
    }
    
    public void save() {
        this.dataHandler.save();
    }
    
    /**
     * True when hour plus minute is 0 or less; for example, 00:00 gives true and 00:05 gives
     * false. The day field is not considered.
     */
    public boolean isZeroValue() {
        return getHour() + getMinute() <= 0;
    }
    
    /**
     * Returns the entry set by the fixed-list constructor or setSelected, or null if neither ran.
     */
    public String getSelectedValue() {
        return getDataHandler().getSelectedFixationNum();
    }
    
    public void setHelpInfo(final String info) {
        ddw.addStyleNameToButtonWidget("epg-form-left-field"); // For helpInfo icon display.
        // Binds the tip to this composite's root element, which initWidget made the button's
        // element.
        new TipWidgetBinder().bind(this.getElement(), info, true);
    }
    
    public void setHelpInfoVisible(final boolean visible) {
        new TipWidgetBinder().setVisible(this.getElement(), visible);
    }
    
    @Override
    public void setErrorState() {
        ddw.setErrorState();
    }
    
    @Override
    public void setErrorState(final String tip) {
        ddw.setErrorState(tip);
    }
    
    @Override
    public void clearErrorState() {
        ddw.clearErrorState();
    }
}
