/*
 * Turns a name's ID, its role values and its program flags into one JSON string, and reads such a
 * string back into a GlfNameElementValue. getReference drives the build: setRoleValueElement
 * resolves each role value ID to a name through roleValuesIdtoNameMap, then setElements uses
 * roleValueDataNameToGlfNameMap to route birth date, place of birth and biography to their own
 * fields while all other entries go to a list. The three maps are injected through setters and
 * must be in place before getReference sees role values. createCreditsCastNameKey builds a lookup
 * key from a decoded element.
 */
package com.ericsson.cms.epgmgmt.glf.entity.definition;

import com.ericsson.cms.epgmgmt.glf.entity.GlfProgramFlag;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class RoleNamesReference {

    private static final String BIRTHDATE = "Birthdate";

    private static final String PLACEOFBIRTH = "Placeofbirth";

    private static final String BIOGRAPHY = "Biography";

    /**
     * One mapper serves both getGlfRoleValue and convertToGlfNameElementValue, so writing and
     * reading use the same default settings.
     */
    private ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Optional: when null or empty, getProgramFlags outputs the raw flag IDs instead of names.
     */
    private Map<String, String> programFlagIdtoNameMap;

    /**
     * Must be set before any role value is resolved; an ID that is missing from it, or mapped to
     * an empty name, is used as its own name.
     */
    private Map<String, String> roleValuesIdtoNameMap;

    /**
     * Keyed by resolved role value name and needed before setElements runs; its values are
     * compared case-insensitively with the three constants above.
     */
    private Map<String, String> roleValueDataNameToGlfNameMap;

    /**
     * The Java literal holds two characters, a backslash and a pipe, and createCreditsCastNameKey
     * inserts both verbatim between key parts.
     */
    private static final String NAMES_FILTER = "\\|";

    public String getReference(final String nameID, List<GlfNamesRoleValue> glfNamesRoleValues,
                               List<GlfProgramFlag> glfProgramFlags) {
        // Returns null only when all three inputs are empty; if any one is present JSON is still
        // produced, with role values left unset and the flag list empty where input is missing.
        if (StringUtils.isEmpty(nameID) && (glfNamesRoleValues == null || glfNamesRoleValues.isEmpty()) && ((glfProgramFlags == null || glfProgramFlags.isEmpty()))) {
            return null;
        }
        GlfNameElementValue glfNameElementValue = new GlfNameElementValue();
        glfNameElementValue.setNameID(nameID);
        setRoleValueElement(glfNameElementValue, glfNamesRoleValues);
        glfNameElementValue.setPfs(getProgramFlags(glfProgramFlags));
        return getGlfRoleValue(glfNameElementValue);
    }

    private String getNameOfRoleValue(String roleValueId) {
        String name = roleValuesIdtoNameMap.get(roleValueId);
        // A null or empty entry falls back to the raw ID, e.g. an unmapped "rv9" stays "rv9".
        if (StringUtils.isEmpty(name)) {
            name = roleValueId;
        }
        return name;
    }

    /**
     * Role values mapped to birth date, place of birth or biography are set on their own fields;
     * all others are collected into the role value list.
     */
    public void setRoleValueElement(GlfNameElementValue glfNameElementValue,
                                    List<GlfNamesRoleValue> glfNamesRoleValues) {
        // Empty input leaves roleValues untouched rather than setting an empty list.
        if (glfNamesRoleValues == null || glfNamesRoleValues.isEmpty()) {
            return;
        }
        List<GlfElementItem> roleValueItems = Lists.newArrayList();
        for (GlfNamesRoleValue namevalue : glfNamesRoleValues) {
            String name = getNameOfRoleValue(namevalue.getRoleValueId());
            // Entries routed to a dedicated field are kept out of the list; if several map to the
            // same field, the last one wins because each call replaces the field.
            if (!setElements(glfNameElementValue, namevalue, name)) {
                roleValueItems.add(getGlfElementItem(namevalue, name));
            }
        }
        // Set even when every entry went to a dedicated field, which gives an empty list.
        glfNameElementValue.setRoleValues(roleValueItems);
    }

    public String getGlfRoleValue(GlfNameElementValue glfNameElementValue) {
        String s = "";
        try {
            // If serialization throws, the result stays the empty string, so callers get "" rather
            // than an exception.
            s = this.objectMapper.writeValueAsString(glfNameElementValue);
        } catch (Exception e) {

        }
        return s;
    }

    public boolean setElements(GlfNameElementValue glfNameElementValue, GlfNamesRoleValue namevalue, String name) {
        // name is the resolved role value name, or the raw ID when none was found. Example: if the
        // map sends that name to "BIRTHDATE", the case-insensitive match fills birthDate and true
        // is returned.
        String glfName = this.roleValueDataNameToGlfNameMap.get(name);
        if (StringUtils.isEmpty(glfName)) {
            return false;
        } else {
            if (RoleNamesReference.BIRTHDATE.equalsIgnoreCase(glfName)) {
                glfNameElementValue.setBirthDate(getGlfElementItem(namevalue, name));
            } else {
                if (RoleNamesReference.PLACEOFBIRTH.equalsIgnoreCase(glfName)) {
                    glfNameElementValue.setPlaceofBirth(getGlfElementItem(namevalue, name));
                } else {
                    if (RoleNamesReference.BIOGRAPHY.equalsIgnoreCase(glfName)) {
                        glfNameElementValue.setBiography(getGlfElementItem(namevalue, name));
                    } else {
                        // A GLF name outside the three constants counts as unmapped, so the caller
                        // adds the entry to the role value list.
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public GlfElementItem getGlfElementItem(GlfNamesRoleValue namevalue, String name) {
        // Used for both dedicated fields and list entries, so every item carries the same name,
        // value and icon.
        GlfElementItem item = new GlfElementItem();
        item.setName(name);
        item.setValue(namevalue.getValue());
        item.setIcon(namevalue.getIcon());
        return item;
    }

    public List<String> getProgramFlags(List<GlfProgramFlag> glfProgramFlags) {
        List<String> pfs = Lists.newArrayList();
        // Null or empty input gives an empty, mutable list, never null.
        if (glfProgramFlags == null || glfProgramFlags.isEmpty()) {
            return pfs;
        }
        if (programFlagIdtoNameMap != null && !programFlagIdtoNameMap.isEmpty()) {
            for (GlfProgramFlag pf : glfProgramFlags) {
                // An ID absent from a non-empty map adds a null entry; unlike role values, there
                // is no fallback to the raw ID here.
                pfs.add(programFlagIdtoNameMap.get(pf.getProgramFlagId()));
            }
        } else {
            for (GlfProgramFlag pf : glfProgramFlags) {
                pfs.add(pf.getProgramFlagId());
            }
        }
        return pfs;
    }

    public GlfNameElementValue convertToGlfNameElementValue(final String value) {
        // Reverses getGlfRoleValue; empty input and parse failures both give null.
        if (StringUtils.isEmpty(value)) {
            return null;
        }
        try {
            return this.objectMapper.readValue(value, GlfNameElementValue.class);
        } catch (Exception e) {

        }
        return null;
    }

    public static String createCreditsCastNameKey(final String firstName, final String lastName,
                                                  GlfNameElementValue glfNameElementValue) {
        // Example: "Ann" and "Lee" give Ann\|Lee, with the backslash kept. A null first or last
        // name becomes the text null through concatenation.
        String nameKey = firstName + RoleNamesReference.NAMES_FILTER + lastName;
        if (glfNameElementValue == null) {
            return nameKey;
        }
        // A non-empty name ID is returned alone and overrides the name parts.
        if (StringUtils.isNotEmpty(glfNameElementValue.getNameID())) {
            return glfNameElementValue.getNameID();
        }
        // Birth date, then place of birth, are appended only when their items exist with non-empty
        // values, e.g. Ann\|Lee\|b1\|p1.
        if (glfNameElementValue.getBirthDate() != null && StringUtils.isNotEmpty(glfNameElementValue.getBirthDate().getValue())) {
            nameKey += RoleNamesReference.NAMES_FILTER + glfNameElementValue.getBirthDate().getValue();
        }
        if (glfNameElementValue.getPlaceofBirth() != null && StringUtils.isNotEmpty(glfNameElementValue.getPlaceofBirth().getValue())) {
            nameKey += RoleNamesReference.NAMES_FILTER + glfNameElementValue.getPlaceofBirth().getValue();
        }
        return nameKey;
    }

    /**
     * @return the programFlagIdtoNameMap
     */
    public Map<String, String> getProgramFlagIdtoNameMap() {
        return this.programFlagIdtoNameMap;
    }

    /**
     * @param programFlagIdtoNameMap
     *        the programFlagIdtoNameMap to set
     */
    public void setProgramFlagIdtoNameMap(Map<String, String> programFlagIdtoNameMap) {
        this.programFlagIdtoNameMap = programFlagIdtoNameMap;
    }

    /**
     * @return the roleValuesIdtoNameMap
     */
    public Map<String, String> getRoleValuesIdtoNameMap() {
        return this.roleValuesIdtoNameMap;
    }

    /**
     * @param roleValuesIdtoNameMap
     *        the roleValuesIdtoNameMap to set
     */
    public void setRoleValuesIdtoNameMap(Map<String, String> roleValuesIdtoNameMap) {
        this.roleValuesIdtoNameMap = roleValuesIdtoNameMap;
    }

    public Map<String, String> getRoleValueDataNameToGlfNameMap() {
        return roleValueDataNameToGlfNameMap;
    }

    public void setRoleValueDataNameToGlfNameMap(Map<String, String> roleValueDataNameToGlfNameMap) {
        this.roleValueDataNameToGlfNameMap = roleValueDataNameToGlfNameMap;
    }

    /**
     * @return the birthdate
     */
    public static String getBirthdate() {
        // These getters expose the same constants that setElements matches against.
        return RoleNamesReference.BIRTHDATE;
    }

    /**
     * @return the placeofbirth
     */
    public static String getPlaceofbirth() {
        return RoleNamesReference.PLACEOFBIRTH;
    }

    /**
     * @return the biography
     */
    public static String getBiography() {
        return RoleNamesReference.BIOGRAPHY;
    }

}
