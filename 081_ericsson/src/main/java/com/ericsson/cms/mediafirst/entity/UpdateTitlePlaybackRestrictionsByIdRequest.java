/*
 * Carries a playback restrictions update as JSON. It holds a restrictions list of any element
 * type, two download expiry durations and DRM protection settings kept as a raw JsonNode. The
 * durations use Java names that @JsonProperty maps to longer JSON names.
 */
package com.ericsson.cms.mediafirst.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateTitlePlaybackRestrictionsByIdRequest {
    /**
     * A wildcard list: Jackson writes each element by its runtime type. On read, elements come
     * back as generic structures such as maps, not typed objects.
     */
    private List<?> restrictions;

    /**
     * The JSON name, not the field name, is what goes on the wire. Renaming the field keeps the
     * payload the same, but editing this value changes it. The value is a count of seconds, and
     * null omits it.
     */
    @JsonProperty(value = "downloadPlaybackExpirationInSeconds")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Long playbackDuration;

    /**
     * Same mapping pattern as playbackDuration; a null value leaves the property out of the JSON.
     */
    @JsonProperty(value = "downloadStorageExpirationInSeconds")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Long storageDuration;

    /**
     * JsonNode passes any JSON shape through without a typed model, and NON_NULL drops it when
     * unset.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private JsonNode drmProtectionSettings;


    public UpdateTitlePlaybackRestrictionsByIdRequest() {
    }

    /**
     * The raw List is kept by reference and not copied; any argument may be null.
     */
    public UpdateTitlePlaybackRestrictionsByIdRequest(List restrictions, Long playbackDuration, Long storageDuration, JsonNode drmProtectionSettings) {
        this.restrictions = restrictions;
        this.playbackDuration = playbackDuration;
        this.storageDuration = storageDuration;
        this.drmProtectionSettings = drmProtectionSettings;
    }

    public List getRestrictions() {
        return restrictions;
    }
    public void setRestrictions(List restrictions) {
        this.restrictions = restrictions;
    }
    public Long getPlaybackDuration() {
        return playbackDuration;
    }

    public void setPlaybackDuration(Long playbackDuration) {
        this.playbackDuration = playbackDuration;
    }

    public Long getStorageDuration() {
        return storageDuration;
    }

    public void setStorageDuration(Long storageDuration) {
        this.storageDuration = storageDuration;
    }

    public JsonNode getDrmProtectionSettings() {
        return drmProtectionSettings;
    }

    public void setDrmProtectionSettings(JsonNode drmProtectionSettings) {
        this.drmProtectionSettings = drmProtectionSettings;
    }
}
