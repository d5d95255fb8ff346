/*
 * Sends the editable-field choices for a provider's program and schedule tables, with VoidResult
 * as the reply. Each side names a table and gives a list of string–Boolean pairs. All getters and
 * setters store and return references directly, with no checks, so lists and names may be null.
 * The no-arg constructor leaves providerId at 0 and every other field null.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UiPair;

import java.util.List;

public class UpdateEditablePgFieldsAction implements Action<VoidResult>
{

    /**
     * provider that owns the program table
     */
    private long providerId;

    /**
     * program table name
     */
    private String programTable;

    /**
     * selected program editable fields
     */
    private List<UiPair<String, Boolean>> programSettings;

    /**
     * schedule table name
     */
    private String scheduleTable;

    /**
     * selected schedule editable fields
     */
    private List<UiPair<String, Boolean>> scheduleSettings;

    public UpdateEditablePgFieldsAction()
    {

    }

    /**
     * Takes providerId as a boxed Long, while the field is a primitive long.
     */
    public UpdateEditablePgFieldsAction(Long providerId,
                                        String programTable,
                                        List<UiPair<String, Boolean>> programSettings,
                                        String scheduleTable,
                                        List<UiPair<String, Boolean>> scheduleSettings)
    {
        // Unboxes the Long, so passing null here throws NullPointerException before any other
        // field is set.
        this.providerId = providerId;
        this.programTable = programTable;
        this.programSettings = programSettings;
        this.scheduleTable = scheduleTable;
        this.scheduleSettings = scheduleSettings;
    }

    public long getProviderId()
    {
        return providerId;
    }

    public void setProviderId(long providerId)
    {
        this.providerId = providerId;
    }

    public String getProgramTable()
    {
        return programTable;
    }

    public void setProgramTable(String programTable)
    {
        this.programTable = programTable;
    }

    /**
     * Returns the caller's list itself, so changes made through it affect this action.
     */
    public List<UiPair<String, Boolean>> getProgramSettings()
    {
        return programSettings;
    }

    public void setProgramSettings(List<UiPair<String, Boolean>> programSettings)
    {
        this.programSettings = programSettings;
    }

    public String getScheduleTable()
    {
        return scheduleTable;
    }

    public void setScheduleTable(String scheduleTable)
    {
        this.scheduleTable = scheduleTable;
    }

    public List<UiPair<String, Boolean>> getScheduleSettings()
    {
        return scheduleSettings;
    }

    public void setScheduleSettings(List<UiPair<String, Boolean>> scheduleSettings)
    {
        this.scheduleSettings = scheduleSettings;
    }
}
