/*
 * Holds the permission keys the client checks, each spelled as a module name, an underscore and a
 * permission name. These pair with the module and permission names that TSTVRCSModuleProvider
 * registers; for example, ConfigurationManagement with View gives "ConfigurationManagement_View".
 * Reporting has only a View key, which matches the single permission the provider gives that
 * module.
 */
package com.ericsson.cms.ui.tstv.client;

public final class Permissions {
    public static final String CONFIGURATIONMANAGEMENT_VIEW   = "ConfigurationManagement_View";
    public static final String CONFIGURATIONMANAGEMENT_CREATE = "ConfigurationManagement_Create";
    public static final String CONFIGURATIONMANAGEMENT_MODIFY = "ConfigurationManagement_Modify";
    public static final String CONFIGURATIONMANAGEMENT_DELETE = "ConfigurationManagement_Delete";
    
    public static final String RECORDINGMANAGEMENT_VIEW       = "RecordingManagement_View";
    public static final String RECORDINGMANAGEMENT_APPROVE    = "RecordingManagement_Approve";
    public static final String RECORDINGMANAGEMENT_CREATE     = "RecordingManagement_Create";
    public static final String RECORDINGMANAGEMENT_MODIFY     = "RecordingManagement_Modify";
    public static final String RECORDINGMANAGEMENT_DELETE     = "RecordingManagement_Delete";
    
    public static final String REPORTING_VIEW                 = "Reporting_View";
    
    public static final String RIGHTSMANAGEMENT_VIEW          = "RightsManagement_View";
    public static final String RIGHTSMANAGEMENT_CREATE        = "RightsManagement_Create";
    public static final String RIGHTSMANAGEMENT_MODIFY        = "RightsManagement_Modify";
    public static final String RIGHTSMANAGEMENT_DELETE        = "RightsManagement_Delete";
    
    /**
     * Like RoleManagement, UserManagement is not among the four modules that TSTVRCSModuleProvider
     * registers.
     */
    public static final String USERMANAGEMENT_VIEW            = "UserManagement_View";
    /**
     * The server provider registers no RoleManagement module.
     */
    public static final String ROLEMANAGEMENT_VIEW            = "RoleManagement_View";
    private Permissions() {
        // Prevent this class from being instantiated
    }
}
