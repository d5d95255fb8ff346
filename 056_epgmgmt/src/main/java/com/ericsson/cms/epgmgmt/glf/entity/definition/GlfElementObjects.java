/*
 * Static factories, one per GLF section, that build a GlfElement from three strings: a section
 * name from GlfElementNames, a definition tag, and a translation tag. Sections that have
 * translation classes pass the matching TRANSLATION_ tag from GlfDefinitionType, and the rest pass
 * an empty string. Each call constructs a new GlfElement, so callers never share an instance.
 */
package com.ericsson.cms.epgmgmt.glf.entity.definition;

public class GlfElementObjects {

    // programCategorie
    public static GlfElement getProgramCategorie() {
        // The arguments resolve to "programcategories", "c" and "c-ct", the same names the
        // category classes use for XML roots and children.
        return new GlfElement(GlfElementNames.PROGRAMCATEGORIES.getTypeName(), GlfDefinitionType.PROGRAMCATEGORIES.getTypeName(),
                GlfDefinitionType.TRANSLATION_PROGRAMCATEGORIES.getTypeName());

    }

    // programRole
    public static GlfElement getRole() {
        // The arguments resolve to "programroles", "role" and "role-rolet".
        return new GlfElement(GlfElementNames.PROGRAMROLES.getTypeName(), GlfDefinitionType.ROLE.getTypeName(), GlfDefinitionType.TRANSLATION_ROLE.getTypeName());
    }

    // programFlag
    public static GlfElement getProgramFlag() {
        // The arguments resolve to "programflag", "pf" and "pf-ft".
        return new GlfElement(GlfElementNames.PROGRAMFLAGS.getTypeName(), GlfDefinitionType.PROGRAMFALG.getTypeName(),
                GlfDefinitionType.TRANSLATION_PROGRAMFALG.getTypeName());

    }

    // programValue
    public static GlfElement getProgramValue() {
        // The arguments resolve to "programvalues", "pv" and "pv-vt".
        return new GlfElement(GlfElementNames.PROGRAMVALUES.getTypeName(), GlfDefinitionType.PROGRAMVALUE.getTypeName(),
                GlfDefinitionType.TRANSLATION_PROGRAMVALUE.getTypeName());

    }

    // scheduleFlag
    public static GlfElement getScheduleFlag() {
        // The arguments resolve to "scheduleflags", "sf" and "sf-ft".
        return new GlfElement(GlfElementNames.SCHEDULEFLAGS.getTypeName(), GlfDefinitionType.SCHEDULEFALG.getTypeName(),
                GlfDefinitionType.TRANSLATION_SCHEDULEFALG.getTypeName());

    }

    // scheduleValue
    public static GlfElement getScheduleValue() {
        // The arguments resolve to "schedulevalues", "sv" and "sv-vt".
        return new GlfElement(GlfElementNames.SCHEDULEVALUES.getTypeName(), GlfDefinitionType.SCHEDULEVALUE.getTypeName(),
                GlfDefinitionType.TRANSLATION_SCHEDULEVALUE.getTypeName());

    }

    // programImage
    public static GlfElement getProgramImage() {
        // The definition tag "i" is a literal rather than a GlfDefinitionType constant, and the
        // empty third argument means no translation tag.
        return new GlfElement(GlfElementNames.PROGRAMIMAGE.getTypeName(), "i", "");
    }

    // ProgramRoleName
    public static GlfElement getProgramRoleName() {
        return new GlfElement(GlfElementNames.NAMES.getTypeName(), GlfDefinitionType.SCHEDULEVALUE.getTypeName(), "");
    }

    // RoleValues
    public static GlfElement getRoleValues() {
        // The arguments resolve to "rolevalues", "rv" and "rv-vt".
        return new GlfElement(GlfElementNames.ROLEVALUES.getTypeName(), GlfDefinitionType.ROLEVALUE.getTypeName(), GlfDefinitionType.TRANSLATION_ROLEVALUE.getTypeName());
    }

    // GlfAttributes
    public static GlfElement getGlfAttributes() {
        // The section name and the definition tag are both "glf", with no translation tag.
        return new GlfElement(GlfElementNames.GLFATTRIBUTION.getTypeName(), GlfDefinitionType.GLF_ATTRIBUTION.getTypeName(), "");
    }

    // NoticesProvider
    public static GlfElement getNoticesProvider() {
        return new GlfElement(GlfElementNames.NOTICESPROVIDER.getTypeName(), GlfDefinitionType.NOTICES_PROVIDER.getTypeName(), "");
    }

    // NoticesAttributes
    public static GlfElement getNoticesAttributes() {
        // The arguments resolve to "attribution", "attribute" and an empty translation tag,
        // because the two enums spell this section differently.
        return new GlfElement(GlfElementNames.NOTICESATTRIBUTION.getTypeName(), GlfDefinitionType.NOTICES_ATTRIBUTION.getTypeName(), "");
    }

    // NoticesSupport
    public static GlfElement getNoticesSupport() {
        return new GlfElement(GlfElementNames.NOTICESSUPPORT.getTypeName(), GlfDefinitionType.NOTICES_SUPPORT.getTypeName(), "");
    }

    // NoticesLegal
    public static GlfElement getNoticesLegal() {
        return new GlfElement(GlfElementNames.NOTICESLEGAL.getTypeName(), GlfDefinitionType.NOTICES_LEGAL.getTypeName(), "");
    }

}
