package com.ericsson.cms.epgmgmt.client;

/**
 * This class is used as a repository of constant definitions related to the permissions that are used by the
 * EPG Manager application.
 * 
 */
public final class Permissions {

    /** Permission needed to view EPG Manager content */
    public static final String EPG_VIEW = "EPGManager_View";

    /** Permission needed to create EPG Manager content */
    public static final String EPG_CREATE = "EPGManager_Create";

    /** Permission needed to modify EPG Manager content */
    public static final String EPG_MODIFY = "EPGManager_Modify";

    /** Permission needed to delete EPG Manager content */
    public static final String EPG_DELETE = "EPGManager_Delete";

    /**
     * Private constructor stops instantiation; the class only holds constants.
     */
    private Permissions() {
    }
}
