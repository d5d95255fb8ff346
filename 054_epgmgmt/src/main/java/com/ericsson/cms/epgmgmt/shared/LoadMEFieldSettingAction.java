/*
 * Pairs one of four int selector codes with a set of field names as an Action typed to a
 * MapResult.
 */
package com.ericsson.cms.epgmgmt.shared;

import java.util.HashSet;
import java.util.Set;

public class LoadMEFieldSettingAction implements Action<MapResult> {

    public static final int GET_QUERY_BY_FIELD = 0;

    public static final int GET_SELECTED_QUERY_BY_FIELD = 1;

    public static final int GET_ENHANCING_FIELD = 2;

    public static final int GET_SELECTED_ENHANCING_FIELD = 3;

    /**
     * Starts empty, and both setters replace the set reference rather than copying it.
     */
    private Set<String> settingFields = new HashSet<>();

    /**
     * Defaults to 0, which equals GET_QUERY_BY_FIELD, until setAction is called.
     */
    private int action;

    public Set<String> getSettingFields() {
        return settingFields;
    }

    public void setSettingFields(Set<String> settingFields) {
        this.settingFields = settingFields;
    }

    public int getAction() {
        return action;
    }

    /**
     * Sets the code and the fields together, and stores the code without checking that it lies in
     * 0 to 3.
     */
    public void setAction(int action, Set<String> settingFields) {
        this.action = action;
        this.settingFields = settingFields;
    }

}
