/*
 * Shared client constants: navigation keys, validation limits, default ports, and rule and
 * user-data names. The private constructor blocks instantiation, so members are reached
 * statically.
 */
package com.ericsson.cms.epgmgmt.client.model;

public class UIConstants {

    // -------------------start tree-------------------
    public static final String EPG_MANAGER = "EPGManager";

    // leaf
    public static final String PROGRAM_GUIDE = "programGuide";

    public static final String EPG_PROVIDER = "provider";

    public static final String EPG_RECEIVER = "receiver";

    public static final String RULE_ENGINE = "rule";

    public static final String EPG_NORMALIZATION_RULES = "normalizationRule";

    public static final String EPG_VALIDATION_RULES = "validationRule";

    public static final String EPG_CUSTOM_FIELDS_SETTING = "customField";

    public static final String JOB_MANAGEMENT = "jobManagement";

    public static final String ACTIVITY_LOG = "activityLog";

    // ---------------------end tree--------------------

    public static final String PLUGIN_MANAGEMENT = "pluginManagement";

    // for email pattern constants
    public static final String EMAIL_PATTERN = "^[_A-Za-z0-9-]+"
            + "(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    // for add provider constants
    public static final int CONTACT_EMAIL_MAX_LENGTH = 150;

    /**
     * CONTACT_PHONE_MIN_LENGHT and CONTACT_PHONE_MAX_LENGHT bound the contact phone length from 7
     * up to 18.
     */
    public static final int CONTACT_PHONE_MAX_LENGHT = 18;

    public static final int CONTACT_PHONE_MIN_LENGHT = 7;

    public static final boolean ACTIVATE_PROVIDER = true;

    public static final String EMPTY_STRING = "";

    // ------------IngestInfo JobType constants start-------------------
    public static final int DEFAULTY_FREQUENCY = 1;

    /**
     * Default ports are 21 for FTP, 80 for HTTP and 443 for HTTPS, the standard values for those
     * protocols.
     */
    public static final int DEFAULT_FTP_PORT = 21;

    public static final int DEFAULT_FTPS_PORT = 22;

    public static final int DEFAULT_HTTP_PORT = 80;

    public static final int DEFAULT_HTTPS_PORT = 443;

    /**
     * Upper bounds for the day, hour and minute parts. MAX_DIGIT_NUMBER of 3 matches the digit
     * count of the largest of them, 365.
     */
    public static final int MAX_DAY = 365;

    public static final int MAX_HOUR = 24;

    public static final int MAX_MINUTES = 60;

    public static final int MAX_DIGIT_NUMBER = 3;

    // rule save Language
    public static final String IS_ALLOW_AS_CRITERIA = "isAllowAsCriteria";

    public static final String IS_ALLOW_AS_PREDICATE = "isAllowAsPredicate";

    // UserData
    public static final String TABLE_NAME_SCHEDULE = "SCHEDULE";

    /**
     * The upper-case table names pair with the capitalized prefixes below: SCHEDULE with Schedule
     * and PROGRAM with Program. Keep each pair in step when renaming.
     */
    public static final String TABLE_NAME_PROGRAM = "PROGRAM";

    public static final String USER_DATA_PREFIX_SCHEDULE = "Schedule";

    public static final String USER_DATA_PREFIX_PROGRAM = "Program";

    public static final String USER_DATA_NAME_SEPERATOR = "/";

    public static final int GLOBAL_PARTNER_ID = -1;

    public static final String KEY_WORD_USER_DATA = "UserData";

    /**
     * The class only holds static members and cannot be instantiated. Constants declared after
     * this constructor are still class-level.
     */
    private UIConstants() {

    }

    // ------------IngestInfo JobType constants end-------------------
    public static final int PROVIDER_EXPIRED_DATA_DAY_DEFAULT = 93;

    // for add provider constants
    public static final int NAME_MAX_LENGTH = 50;

    /**
     * Maximum lengths for provider fields range from 20 for USERID_MAX_LENGTH up to 400 for
     * FILE_NAME_MATCHER_MAX_LENGTH.
     */
    public static final int EMAIL_MAX_LENGTH = 100;

    public static final int FREQUENCY_MAX_LENGTH = 5;

    public static final int DONEFILE_MAX_LENGTH = 50;

    public static final int SERVERIP_MAX_LENGTH = 100;

    public static final int HTTPURL_MAX_LENGTH = 100;

    public static final int USERID_MAX_LENGTH = 20;

    public static final int PWD_MAX_LENGTH = 100;

    public static final int FOLDER_MAX_LENGTH = 100;

    public static final int FILE_MAX_LENGTH = 100;

    /**
     * DONE_FILE_MAX_LENGTH and DONEFILE_MAX_LENGTH both hold 50, and changing one does not change
     * the other.
     */
    public static final int DONE_FILE_MAX_LENGTH = 50;

    public static final int FILE_NAME_MATCHER_MAX_LENGTH = 400;

    public static final int RETRY_COUNT = 2;

    // ------------rule constants start-------------------
    public static final int RULE_NAME_MAX_LENGTH = 50;

    /**
     * Rule limits grow from name (50) to value (200) to action (500).
     */
    public static final int RULE_VALUE_MAX_LENGTH = 200;

    public static final int RULE_ACTION_MAX_LENGTH = 500;

    /**
     * MINUTES_OF_HOUR repeats MAX_MINUTES' value of 60 as a separate constant.
     */
    public static final int MINUTES_OF_HOUR = 60;

    // user data
    public static final int USER_DATA_NAME_LIMIT = 21;
    // ------------rule constants end-------------------
}
