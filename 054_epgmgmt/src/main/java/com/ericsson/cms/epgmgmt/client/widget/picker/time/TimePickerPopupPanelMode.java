/*
 * Layouts and label formats a time picker drop-down can use.
 */
package com.ericsson.cms.epgmgmt.client.widget.picker.time;

public enum TimePickerPopupPanelMode {
    FIXATION_NUM, HOUR_ONLY, NORMAL, NORMAL_STYLE2, HAS_DAYS_OF_MONTH, HAS_DAYS_OF_WEEK
}
