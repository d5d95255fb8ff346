/*
 * Asks for a BooleanResult about a plugin, identified either by a format id or by a JobType plus a
 * name.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.enumeration.JobType;

public class IsPluginActiveAction implements Action<BooleanResult> {

    private String formatId;
    private JobType type;
    private String name;

    public IsPluginActiveAction() {
        // Intentionally empty 
    }

    /**
     * Sets only formatId; type and name stay null.
     */
    public IsPluginActiveAction(String formatId) {
        this.formatId = formatId;
    }

    /**
     * Sets only type and name; formatId stays null.
     */
    public IsPluginActiveAction(JobType type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getFormatId() {
        return formatId;
    }

    public JobType getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
