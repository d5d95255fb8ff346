/*
 * Container element names of the GLF sections, each a lower-case string that getTypeName returns.
 */
package com.ericsson.cms.epgmgmt.glf.entity.definition;

public enum GlfElementNames {
    /**
     * Some strings differ from their GlfDefinitionType counterparts: NOTICESATTRIBUTION here is
     * "attribution", while NOTICES_ATTRIBUTION there is "attribute".
     */
    PROGRAMROLES("programroles"), PROGRAMFLAGS("programflag"), PROGRAMCATEGORIES(
            "programcategories"), PROGRAMVALUES("programvalues"), SCHEDULEVALUES("schedulevalues"), SCHEDULEFLAGS("scheduleflags"), PROGRAMIMAGE(
            "programimages"), ROLES("roles"), NAMES("names"), LISTINGS("listings"), SERIES("series"), SEASONS("seasons"), ROLEVALUES("rolevalues"), GLFATTRIBUTION(
            "glf"), NOTICES("notices"), NOTICESPROVIDER("provider"), NOTICESATTRIBUTION("attribution"), NOTICESSUPPORT("support"), NOTICESLEGAL("legal");

    private String typeName;

    public String getTypeName() {
        return typeName;
    }

    private GlfElementNames(String typeName) {
        this.typeName = typeName;
    }
}
