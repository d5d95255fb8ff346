/*
 * Holds String permission names; MetadataEnhancementComponent passes ME_VIEW to
 * ClientAuthorizationManager.isAuthorized to decide whether to show the subscription profile
 * submenu.
 */
package com.ericsson.cms.me.client;

/**
 * Static definitions of all permission constants for the Metadata Enhancement
 * component.
 */
public final class Permissions {
    
    public static final String ME_VIEW = "MetadataEnhancement_View";
    public static final String ME_CREATE = "MetadataEnhancement_Create";
    public static final String ME_MODIFY = "MetadataEnhancement_Modify";
    public static final String ME_DELETE = "MetadataEnhancement_Delete";
    public static final String ME_ENHANCE = "MetadataEnhancement_Enhance";
    public static final String ME_MODIFY_PROFILE_PARAMETER = "MetadataEnhancement_ModifyProfileParameter";
    
    /**
     * Private so the class only holds constants and cannot be instantiated.
     */
    private Permissions() {
    }
    
}
