/*
 * Shared UI constants for the client: anchor view names, an email regex, maximum and minimum field
 * lengths, default ports and frequency, time-unit upper bounds, and two attribute keys.
 */
package com.ericsson.cms.epgmgmt.client.model;

/**
 * UIConstants has an constant list for UI
 */
public class UIConstants {
    public static final String PROVIDER_ANCHOR_VIEW = "PMM";
    public static final String PUBLISHER_ANCHOR_VIEW = "Sites";

    /**
     * Accepts a local part of letters, digits, underscore or hyphen in dot-separated segments,
     * then "@", then domain labels of letters and digits only, ending in a dot followed by two or
     * more letters.
     */
    public static String email_pattern = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@"
            + "[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    public static final int CONTACT_EMAIL_MAX_LENGTH = 150;

    /**
     * Together with the minimum below, a phone number is accepted for lengths 7 through 18.
     */
    public static final int CONTACT_PHONE_MAX_LENGHT = 18;
    public static final int CONTACT_PHONE_MIN_LENGHT = 7;

    public static final boolean ACTIVATE_PROVIDER = true;

    public static String EMPTY_STRING = "";

    public static final int DEFAULTY_FREQUENCY = 1;

    public static final int DEFAULT_FTP_PORT = 21;
    public static final int DEFAULT_FTPS_PORT = 22;
    public static final int DEFAULT_HTTP_PORT = 80;
    public static final int DEFAULT_HTTPS_PORT = 443;

    /**
     * These are the upper bounds for day, hour and minute values: 365 days, 24 hours and 60
     * minutes.
     */
    public static final int MAX_DAY = 365;
    public static final int MAX_HOUR = 24;
    public static final int MAX_MINUTES = 60;

    /**
     * These maximum lengths are the values that can be passed to the EPGComponentMessages length
     * messages, which take the limit as their int argument.
     */
    public static final int NAME_MAX_LENGTH = 50;

    public static final int EMAIL_MAX_LENGTH = 100;

    public static final int FREQUENCY_MAX_LENGTH = 5;

    public static final int DONEFILE_MAX_LENGTH = 250;

    public static final int SERVERIP_MAX_LENGTH = 255;

    public static final int USERID_MAX_LENGTH = 20;

    public static final int PWD_MAX_LENGTH = 19;

    public static final int FOLDER_MAX_LENGTH = 255;

    public static final int FILE_MAX_LENGTH = 255;
    
    public static final int DONE_FILE_MAX_LENGTH = 255;

    /**
     * These are string keys rather than limits, named isAllowAsCriteria and isAllowAsPredicate.
     */
    public static final String IS_ALLOW_AS_CRITERIA = "isAllowAsCriteria";

    public static final String IS_ALLOW_AS_PREDICATE = "isAllowAsPredicate";

}
