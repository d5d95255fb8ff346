package com.ericsson.cms.epgmgmt.client.programguide;

/**
 * <p>
 * The class define some constants related with editable fields in EPG program guide.
 * </p>
 *
 */
public class EditablePgFieldsSettingConstants {

    /**
     * Identifiers for the program and schedule groups of editable fields.
     */
    public static final String PROGRAM_TABLE = "programLabel";
    public static final String SCHEDULE_TABLE = "scheduleLabel";
}
