package com.ericsson.cms.epgmgmt.camel.processor;

/**
 * These constants are used for ETV table type.
 */
public enum EtvTableType {

    /**
     * toString returns these texts exactly, including the capitalised "Image", so string
     * comparisons must match case.
     */
    LINEUP("lineup"), HEADEND("headend"), STATION("station"), PROGRAM("program"), SCHEDULE("schedule"), IMAGE("Image"), SERIES_SEASON(
        "series_season"), ENTRY_DEFINITION("entry_definition"), SEASON("season"), SERIES("series");

    private String text;

    /**
     * EtvTableType private constructor.
     * 
     * @param text
     *            the table type name of ETV.
     */
    private EtvTableType(final String text) {

        this.text = text;
    }

    @Override
    public String toString() {

        return text;
    }

}
