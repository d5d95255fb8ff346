/*
 * Wraps a drop-down button that shows a window of past and future days as text, and opens a picker
 * popup on each click. The data holder takes the button as its save target, so every save passes
 * the holder's formatted label to the button. The popup edits the same holder instance. Past days
 * are stored as a positive count and returned negated.
 */
package com.ericsson.cms.epgmgmt.client.widget.picker.scheduledays;

import com.ericsson.cms.epgmgmt.client.widget.ErrorState;
import com.ericsson.cms.epgmgmt.client.widget.basic.DropDownButton;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;

/**
 * <pre>
 * ExportSchedule widget which utilizes the three sub widget(ExportScheduleDataHolder
 *  , ExportSchedulePickerPopupPanel , DropDownButton .
 * </pre>
 * 
 * 
 */
public class DropDownExportScheduleWidget extends Composite implements ErrorState {
    private final DropDownButton ddw = new DropDownButton();
    private final ExportScheduleDataHolder data = new ExportScheduleDataHolder(ddw);
    
    public DropDownExportScheduleWidget(final int daysInPast, final int daysInFuture, final int dayCount) {
        // Stored as a magnitude, so -3 and 3 both become 3; getDaysInPast negates it back, giving
        // -3.
        data.setDaysInPast(Math.abs(daysInPast));
        data.setDaysInFuture(daysInFuture);
        data.setDayCount(dayCount);
        // This first save gives the button its text before any click.
        data.save();
        ddw.addClickHandler(new ClickHandler() {
            public void onClick(final ClickEvent event) {
                // A new popup is built on every click and seeded from the holder's current values.
                final ExportSchedulePickerPopupPanel schedulePickerPopupPanel = new ExportSchedulePickerPopupPanel(data);
                schedulePickerPopupPanel.showPanel(ddw);
            }
        });
        initWidget(ddw);
    }
    
    public int getDaysInPast() {
        return -1 * data.getDaysInPast();
    }
    
    public int getDaysInFuture() {
        return data.getDaysInFuture();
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
