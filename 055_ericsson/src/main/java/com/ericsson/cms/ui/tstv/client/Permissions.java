/*
 * Declares the permission identifiers that client code checks against, one string per module and
 * action. Each value has the form "<Module>_<Action>", which matches a module name and a
 * permission name registered by the server-side module provider, such as "RecordingManagement"
 * with "Approve". The constants are the class's only content.
 */
package com.ericsson.cms.ui.tstv.client;

/**
 * Holds only string constants; the class is final and cannot be instantiated.
 */
public final class Permissions {
        

    /**
     * Each value joins a module name and an action with an underscore, so adding an action to a
     * server module needs a matching constant here.
     */
    public static final String CONFIGURATIONMANAGEMENT_VIEW = "ConfigurationManagement_View";
    public static final String CONFIGURATIONMANAGEMENT_CREATE = "ConfigurationManagement_Create";
    public static final String CONFIGURATIONMANAGEMENT_MODIFY = "ConfigurationManagement_Modify";
    public static final String CONFIGURATIONMANAGEMENT_DELETE = "ConfigurationManagement_Delete";
    public static final String RECORDINGMANAGEMENT_VIEW = "RecordingManagement_View";
    public static final String RECORDINGMANAGEMENT_APPROVE = "RecordingManagement_Approve";
    public static final String RECORDINGMANAGEMENT_CREATE = "RecordingManagement_Create";
    public static final String RECORDINGMANAGEMENT_MODIFY = "RecordingManagement_Modify";
    public static final String RECORDINGMANAGEMENT_DELETE = "RecordingManagement_Delete";
    public static final String REPORTING_VIEW = "Reporting_View";
    public static final String RIGHTSMANAGEMENT_VIEW = "RightsManagement_View";
    public static final String RIGHTSMANAGEMENT_CREATE = "RightsManagement_Create";
    public static final String RIGHTSMANAGEMENT_MODIFY = "RightsManagement_Modify";
    public static final String RIGHTSMANAGEMENT_DELETE = "RightsManagement_Delete";
    public static final String XMLTVMANAGEMENT_VIEW = "XMLTVManagement_View";
    public static final String XMLTVMANAGEMENT_CREATE = "XMLTVManagement_Create";    
    public static final String XMLTVMANAGEMENT_MODIFY = "XMLTVManagement_Modify";
    public static final String XMLTVMANAGEMENT_DELETE = "XMLTVManagement_Delete";
    public static final String USERMANAGEMENT_VIEW = "UserManagement_View";
    public static final String ROLEMANAGEMENT_VIEW = "RoleManagement_View";
    
    
    /**
     * The private constructor blocks instantiation, so callers only read the static constants.
     */
    private Permissions() {
    	
    }
}
