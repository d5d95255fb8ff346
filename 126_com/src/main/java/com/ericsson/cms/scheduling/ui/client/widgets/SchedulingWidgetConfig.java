/*
 * Holds four row-visibility flags, one per schedule kind it names; the getters and setters read
 * and write them with no checks.
 */
package com.ericsson.cms.scheduling.ui.client.widgets;

public class SchedulingWidgetConfig {
    /**
     * Primitive fields, so every flag starts false until its setter is called.
     */
    private boolean showOnDateRow;
    private boolean showEveryNDaysRow;
    private boolean showOnDayEveryNWeeksRow;
    private boolean showNDaysFromMetadataRow;

    public boolean isShowOnDateRow() {
        return showOnDateRow;
    }

    public void setShowOnDateRow(boolean showOnDateRow) {
        this.showOnDateRow = showOnDateRow;
    }

    public boolean isShowEveryNDaysRow() {
        return showEveryNDaysRow;
    }

    public void setShowEveryNDaysRow(boolean showEveryNDaysRow) {
        this.showEveryNDaysRow = showEveryNDaysRow;
    }

    public boolean isShowOnDayEveryNWeeksRow() {
        return showOnDayEveryNWeeksRow;
    }

    public void setShowOnDayEveryNWeeksRow(boolean showOnDayEveryNWeeksRow) {
        this.showOnDayEveryNWeeksRow = showOnDayEveryNWeeksRow;
    }

    public boolean isShowNDaysFromMetadataRow() {
        return showNDaysFromMetadataRow;
    }

    public void setShowNDaysFromMetadataRow(boolean showNDaysFromMetadataRow) {
        this.showNDaysFromMetadataRow = showNDaysFromMetadataRow;
    }

}
