/*
 * Kinds of GLF definition, each tied to a short tag string that getTypeName returns. A translation
 * kind's tag joins its parent's root element name and its translation element name with a hyphen.
 */
package com.ericsson.cms.epgmgmt.glf.entity.definition;

public enum GlfDefinitionType {
    /**
     * Example: PROGRAMFALG is "pf" and TRANSLATION_PROGRAMFALG is "pf-ft", matching
     * GlfDefinitionProgramFlag's root "pf" and its "ft" children.
     */
    ROLENAME("n"), ROLE("role"), PROGRAMFALG("pf"), PROGRAMVALUE("pv"), PROGRAMCATEGORIES("c"), SCHEDULEFALG("sf"), SCHEDULEVALUE("sv"), ROLEVALUE(
            "rv"), TRANSLATION_ROLE("role-rolet"), TRANSLATION_PROGRAMFALG("pf-ft"), TRANSLATION_PROGRAMVALUE("pv-vt"), TRANSLATION_PROGRAMCATEGORIES(
            "c-ct"), TRANSLATION_SCHEDULEFALG("sf-ft"), TRANSLATION_SCHEDULEVALUE("sv-vt"), TRANSLATION_ROLEVALUE("rv-vt"), GLF_ATTRIBUTION("glf"), NOTICES_PROVIDER(
            "provider"), NOTICES_ATTRIBUTION("attribute"), NOTICES_SUPPORT("support"), NOTICES_LEGAL("legal");

    private GlfDefinitionType(String typeName) {
        this.typeName = typeName;
    }

    private String typeName;

    public String getTypeName() {
        return typeName;
    }
}
