package com.ericsson.cms.epgmgmt.client.model.enumeration;

/**
 * The half-hour slots of a day (0-47, slot 2h is hour h): the hours under TimeEnum's names, the
 * labels of all slots ("07:30").
 */
public enum TimeFractionEnum {
    MIDNIGHT(0),
    ONE_AM(2),
    TWO_AM(4),
    THREE_AM(6),
    FOUR_AM(8),
    FIVE_AM(10),
    SIX_AM(12),
    SEVEN_AM(14),
    EIGHT_AM(16),
    NINE_AM(18),
    TEN_AM(20),
    ELEVEN_AM(22),
    NOON(24),
    ONE_PM(26),
    TWO_PM(28),
    THREE_PM(30),
    FOUR_PM(32),
    FIVE_PM(34),
    SIX_PM(36),
    SEVEN_PM(38),
    EIGHT_PM(40),
    NINE_PM(42),
    TEN_PM(44),
    ELEVEN_PM(46);

    private final int value;

    TimeFractionEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The label of the half-hour slot (0 is "00:00", 15 is "07:30"). */
    public static String getTextByValue(int value) {
        int hour = value / 2;
        return (hour < 10 ? "0" : "") + hour + (value % 2 == 0 ? ":00" : ":30");
    }
}
