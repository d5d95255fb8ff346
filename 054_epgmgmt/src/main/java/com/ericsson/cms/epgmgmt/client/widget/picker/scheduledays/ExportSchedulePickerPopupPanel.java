/*
 * Popup with two picker tables, past days first and then future days, each preselected from the
 * shared data holder. Choices are written back only when onOK runs, which parses both selections
 * and saves, refreshing the drop-down text.
 */
package com.ericsson.cms.epgmgmt.client.widget.picker.scheduledays;

import com.ericsson.cms.epgmgmt.client.widget.picker.AbstractPickerPopupPanel;
import com.ericsson.cms.epgmgmt.client.widget.picker.PickerTable;
import com.ericsson.cms.epgmgmt.client.widget.picker.PickerTableFactory;

/**
 * <pre>
 * This PopupPanel contains 2 picker panel.
 *  First one is for selecting past days;
 *  Second one is for selecting future days
 * </pre>
 * 
 * 
 */
public class ExportSchedulePickerPopupPanel extends AbstractPickerPopupPanel {
    private final PickerTable daysInPastTable;
    private final PickerTable daysInFutureTable;
    private final ExportScheduleDataHolder data;
    
    public ExportSchedulePickerPopupPanel(final ExportScheduleDataHolder data) {
        this.data = data;
        // Each table is built from the current count and the holder's day count, so reopening
        // shows the last saved choice.
        daysInPastTable = PickerTableFactory.createDuration(data.getDaysInPast(), data.getDayCount());
        daysInPastTable.setTitle(ExportScheduleDataHolder.SCHEDULE_TIME_DAYS_IN_PAST);
        this.addTable(daysInPastTable);
        daysInFutureTable = PickerTableFactory.createDuration(data.getDaysInFuture(), data.getDayCount());
        daysInFutureTable.setTitle(ExportScheduleDataHolder.SCHEDULE_TIME_DAYS_IN_FUTURE);
        this.addTable(daysInFutureTable);
    }
    
    @Override
    protected void onOK() {
        // The selected text must parse as an integer. No negation is applied, so past days stay
        // positive in the holder.
        data.setDaysInPast(Integer.parseInt(daysInPastTable.getSelectedText()));
        data.setDaysInFuture(Integer.parseInt(daysInFutureTable.getSelectedText()));
        data.save();
    }
}
