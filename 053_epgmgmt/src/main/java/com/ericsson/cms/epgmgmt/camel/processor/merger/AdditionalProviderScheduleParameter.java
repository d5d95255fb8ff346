/*
 * Holds the positions of the schedule columns inside the Object[] records that
 * AdditionalProviderScheduleCalculator reads and writes. Every index is 0 until its setter is
 * called, so unset fields all point at the first column. Nothing here checks the values, and an
 * index outside a record's length throws ArrayIndexOutOfBoundsException when the calculator reads
 * or writes that column.
 */
package com.ericsson.cms.epgmgmt.camel.processor.merger;

public class AdditionalProviderScheduleParameter {
    private int durationColumnIndex;
    private int programIdColumnIndex;
    private int stationIdColumnIndex;
    private int startTimeColumnIndex;
    /**
     * The reference station and start columns together mark a referenced record; the calculator
     * passes them with the schedule id column as ignored columns when merging with a primary.
     */
    private int refStationIdColumnIndex;
    private int refStartTimeColumnIndex;
    private int scheduleIdColumnIndex;

    public int getDurationColumnIndex() {
        return this.durationColumnIndex;
    }

    public void setDurationColumnIndex(int durationColumnIndex) {
        this.durationColumnIndex = durationColumnIndex;
    }

    public int getProgramIdColumnIndex() {
        return this.programIdColumnIndex;
    }

    public void setProgramIdColumnIndex(int programIdColumnIndex) {
        this.programIdColumnIndex = programIdColumnIndex;
    }

    public int getStationIdColumnIndex() {
        return this.stationIdColumnIndex;
    }

    public void setStationIdColumnIndex(int stationIdColumnIndex) {
        this.stationIdColumnIndex = stationIdColumnIndex;
    }

    public int getStartTimeColumnIndex() {
        return this.startTimeColumnIndex;
    }

    public void setStartTimeColumnIndex(int startTimeColumnIndex) {
        this.startTimeColumnIndex = startTimeColumnIndex;
    }

    public int getRefStationIdColumnIndex() {
        return this.refStationIdColumnIndex;
    }

    public void setRefStationIdColumnIndex(int refStationIdColumnIndex) {
        this.refStationIdColumnIndex = refStationIdColumnIndex;
    }

    public int getRefStartTimeColumnIndex() {
        return this.refStartTimeColumnIndex;
    }

    public void setRefStartTimeColumnIndex(int refStartTimeColumnIndex) {
        this.refStartTimeColumnIndex = refStartTimeColumnIndex;
    }

    public int getScheduleIdColumnIndex() {
        return this.scheduleIdColumnIndex;
    }

    public void setScheduleIdColumnIndex(int scheduleIdColumnIndex) {
        this.scheduleIdColumnIndex = scheduleIdColumnIndex;
    }
}
