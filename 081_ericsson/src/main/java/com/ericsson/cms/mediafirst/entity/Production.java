/*
 * Describes a production as a JSON payload. It holds a localized display name, an event schedule's
 * external id, a role, owner, quality level, geo policy ids, allowed and blocked device
 * categories, labels and a multiview value. Jackson ignores unknown properties on read and leaves
 * out null fields on write, so only the fields a caller has set are sent. Every member is a plain
 * accessor, and nothing checks one field against another.
 */
package com.ericsson.cms.mediafirst.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown =  true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Production {

    private List<CulturedString> displayName;
    private String eventScheduleExternalId;
    private String role;
    /**
     * Boolean wrappers let a flag that was never set stay null, so NON_NULL omits it instead of
     * sending false.
     */
    private Boolean audioOnly;
    private Boolean liveToOnDemand;
    private String ownerId;
    private String qualityLevel;
    private String externalId;
    /**
     * The list is kept by reference and not copied; an empty list is still written, since NON_NULL
     * drops only null.
     */
    private List<String> geoPolicyIds;


    public List<CulturedString> getDisplayName() {
        return displayName;
    }

    public void setDisplayName(List<CulturedString> displayName) {
        this.displayName = displayName;
    }

    public String getEventScheduleExternalId() {
        return eventScheduleExternalId;
    }

    public void setEventScheduleExternalId(String eventScheduleExternalId) {
        this.eventScheduleExternalId = eventScheduleExternalId;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public Boolean getAudioOnly() {
        return audioOnly;
    }

    public void setAudioOnly(Boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    public Boolean getLiveToOnDemand() {
        return liveToOnDemand;
    }

    public void setLiveToOnDemand(Boolean liveToOnDemand) {
        this.liveToOnDemand = liveToOnDemand;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getQualityLevel() {
        return qualityLevel;
    }

    public void setQualityLevel(String qualityLevel) {
        this.qualityLevel = qualityLevel;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public List<String> getGeoPolicyIds() {
        return geoPolicyIds;
    }

    public void setGeoPolicyIds(List<String> geoPolicyIds) {
        this.geoPolicyIds = geoPolicyIds;
    }

    /**
     * A Boolean wrapper here too, so the flag appears in the JSON only after it has been set.
     */
    private Boolean isLowLatencyEnabled;
    /**
     * The allowed and blocked lists are independent; nothing here stops a category from appearing
     * in both.
     */
    private List<String> allowedDeviceCategories;
    private List<String> blockedDeviceCategories;
    private List<Label> labels;
    /**
     * The field is read and written through getMultiView and setMultiView, and like every other
     * field it is left out of the JSON while null.
     */
    private Multiview multiView;

    public Boolean getIsLowLatencyEnabled() {
        return isLowLatencyEnabled;
    }

    public void setisLowLatencyEnabled(Boolean isLowLatencyEnabled) {
        this.isLowLatencyEnabled = isLowLatencyEnabled;
    }

    public List<String> getAllowedDeviceCategories() {
        return allowedDeviceCategories;
    }

    public void setAllowedDeviceCategories(List<String> allowedDeviceCategories) {
        this.allowedDeviceCategories = allowedDeviceCategories;
    }

    public List<String> getBlockedDeviceCategories() {
        return blockedDeviceCategories;
    }

    public void setBlockedDeviceCategories(List<String> blockedDeviceCategories) {
        this.blockedDeviceCategories = blockedDeviceCategories;
    }

    public List<Label> getLabels() {
        return labels;
    }

    public void setLabels(List<Label> labels) {
        this.labels = labels;
    }

    public Multiview getMultiView() {
        return multiView;
    }

    public void setMultiView(Multiview multiView) {
        this.multiView = multiView;
    }
}
