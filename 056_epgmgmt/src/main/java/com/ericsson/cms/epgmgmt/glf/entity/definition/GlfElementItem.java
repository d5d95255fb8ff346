package com.ericsson.cms.epgmgmt.glf.entity.definition;

/**
 * One named value of a person (a role value such as birth date, place of birth or biography) with
 * its icon, as RoleNamesReference fills it from a name's role value.
 */
public class GlfElementItem {

    private String name;

    private String value;

    private String icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
