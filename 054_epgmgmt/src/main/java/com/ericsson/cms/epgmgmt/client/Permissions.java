/*
 * Permission names for the EPG client, held as string constants; the private constructor keeps the
 * class from being instantiated.
 */
package com.ericsson.cms.epgmgmt.client;

public final class Permissions {
    /**
     * The string values, not the field names, are what identify each permission, so each value is
     * used exactly as written.
     */
    public static final String EPG_VIEW = "EPGManager_View";
    public static final String EPG_CREATE = "EPGManager_Create";
    public static final String EPG_MODIFY = "EPGManager_Modify";
    public static final String EPG_DELETE = "EPGManager_Delete";
    public static final String EPG_TASK_CREATE = "EPGManager_CreatTask";
    public static final String EPG_TASK_MODIFY = "EPGManager_ModifyTask";
    public static final String EPG_TASK_DELETE = "EPGManager_DeleteTask";
    public static final String EPG_TASK_EXECUTE = "EPGManager_ExecuteTask";
    public static final String EPG_PLUGIN_MGMT = "EPGManager_Plugin";
    public static final String EPG_CONFIGURE_PROGRAM_GUIDE = "EPGManager_ConfigurePorgramGuide";

    private Permissions() {

    }
}
