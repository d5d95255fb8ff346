/*
 * Boolean query that carries a provider id, a program id and a UiSchedule, answered with a
 * BooleanResult.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UiSchedule;

/**
 * The Class IsCopyDataExistsInProviderAction.
 */
public class IsCopyDataExistsInProviderAction implements Action<BooleanResult> {

    /**
     * Provider and program ids are kept as Strings here, not numeric ids.
     */
    private String providerId;

    private String programId;

    private UiSchedule uiSchedule;

    /**
     * noarg constructor for Serializable. Do not delete.
     */
    public IsCopyDataExistsInProviderAction() {}

    /**
     * All three values are stored as given; null is not checked.
     */
    public IsCopyDataExistsInProviderAction(String providerId, String programId, UiSchedule uiSchedule) {
        this.providerId = providerId;
        this.programId = programId;
        this.uiSchedule = uiSchedule;
    }

    public String getProviderId() {
        return providerId;
    }

    public IsCopyDataExistsInProviderAction setProviderId(String providerId) {
        this.providerId = providerId;
        return this;
    }

    public String getProgramId() {
        return programId;
    }

    /**
     * The parameter is named stationId, but its value is stored in programId, and this returns
     * itself for chaining.
     */
    public IsCopyDataExistsInProviderAction setProgramId(String stationId) {
        this.programId = stationId;
        return this;
    }

    public UiSchedule getUiSchedule() {
        return uiSchedule;
    }

    /**
     * Returns void, unlike the other setters, so it cannot be chained.
     */
    public void setUiSchedule(UiSchedule uiSchedule) {
        this.uiSchedule = uiSchedule;
    }

}
