/*
 * String keys shared by a rule's property map and its context. LOCAL_DATA_SOURCE and
 * REMOTE_DATA_SOURCE are looked up inside the map stored under EPG_SYS_PROPERTIES, not at the top
 * level.
 */
package com.ericsson.cms.epgmgmt.custom.rule.constants;

public class RuleConstants {
    public static final String CUSTOM_RULE_PARAMETERS = "CUSTOM_RULE_PARAMETERS";
    public static final String RULE_CLASS = "RULE_CLASS";
    public static final String CURRENT_TASK_ID = "CURRENT_TASK_ID";
    public static final String CURRENT_PARTNER_ID = "CURRENT_PARTNER_ID";

    public static final String LOCAL_DATA_SOURCE = "LOCAL_DATA_SOURCE";
    public static final String REMOTE_DATA_SOURCE = "REMOTE_DATA_SOURCE";

    public static final String EPG_SYS_PROPERTIES = "EPG_SYS_PROPERTIES";
    public static final String GLOBAL_NAME = "GLOBAL_NAME";
}
