package com.ericsson.cms.epgmgmt.client.model.enumeration;

/**
 * The hours of a day a programme guide page can start at: value is the hour (0-23), text its
 * label ("07:00").
 */
public enum TimeEnum {
    MIDNIGHT(0, "00:00"),
    ONE_AM(1, "01:00"),
    TWO_AM(2, "02:00"),
    THREE_AM(3, "03:00"),
    FOUR_AM(4, "04:00"),
    FIVE_AM(5, "05:00"),
    SIX_AM(6, "06:00"),
    SEVEN_AM(7, "07:00"),
    EIGHT_AM(8, "08:00"),
    NINE_AM(9, "09:00"),
    TEN_AM(10, "10:00"),
    ELEVEN_AM(11, "11:00"),
    NOON(12, "12:00"),
    ONE_PM(13, "13:00"),
    TWO_PM(14, "14:00"),
    THREE_PM(15, "15:00"),
    FOUR_PM(16, "16:00"),
    FIVE_PM(17, "17:00"),
    SIX_PM(18, "18:00"),
    SEVEN_PM(19, "19:00"),
    EIGHT_PM(20, "20:00"),
    NINE_PM(21, "21:00"),
    TEN_PM(22, "22:00"),
    ELEVEN_PM(23, "23:00");

    private final int value;

    private final String text;

    TimeEnum(int value, String text) {
        this.value = value;
        this.text = text;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return text;
    }

    /** The label of the hour, or null for a value that is no hour. */
    public static String getTextByValue(int value) {
        for (TimeEnum t : values()) {
            if (t.value == value) {
                return t.text;
            }
        }
        return null;
    }

    /** The constant name of the hour, or null for a value that is no hour. */
    public static String getEnumNameByValue(int value) {
        for (TimeEnum t : values()) {
            if (t.value == value) {
                return t.name();
            }
        }
        return null;
    }
}
