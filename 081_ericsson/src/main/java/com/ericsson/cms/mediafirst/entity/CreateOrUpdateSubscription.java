/*
 * Holds the fields of a subscription as a Jackson-bound JSON payload. Name and description are
 * lists of CulturedString, so each text carries a culture tag. The three-argument constructor
 * builds one-entry lists for these two fields. Every other field is filled through plain getters
 * and setters, with no checks between them.
 */
package com.ericsson.cms.mediafirst.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

/**
 * With NON_NULL, an unset field is left out of the JSON instead of being written as null. For
 * example, description is omitted when the constructor got an empty string, and unknown properties
 * are skipped on read.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown =  true)
public class CreateOrUpdateSubscription {

    private String navigationTargetId;
    private String navigationTargetText;
    private String navigationTargetVisibility;
    private String layout;
    private String id;
    private List<CulturedString> name;
    private List<CulturedString> description;
    private Boolean isAdult;
    private String networkId;

    public CreateOrUpdateSubscription() {}

    /**
     * Name always gets a one-entry list, even when the name argument is null. Culture goes to
     * CulturedString, which swaps a null culture for "en-us". Example: ("fr-fr", "Sport", null)
     * gives name [{fr-fr, Sport}], and description stays null.
     */
    public CreateOrUpdateSubscription(String culture, String name, String description) {
        this.name = new ArrayList<>();
        this.name.add(new CulturedString(culture, name));

        // A null or empty description leaves the field null, so NON_NULL drops it rather than
        // sending an entry with no text.
        if (description != null && !description.isEmpty()) {
            this.description = new ArrayList<>();
            this.description.add(new CulturedString(culture, description));
        }
    }

    public String getNavigationTargetId() {
        return navigationTargetId;
    }

    public void setNavigationTargetId(String navigationTargetId) {
        this.navigationTargetId = navigationTargetId;
    }

    public String getNavigationTargetText() {
        return navigationTargetText;
    }

    public void setNavigationTargetText(String navigationTargetText) {
        this.navigationTargetText = navigationTargetText;
    }

    public String getNavigationTargetVisibility() {
        return navigationTargetVisibility;
    }

    public void setNavigationTargetVisibility(String navigationTargetVisibility) {
        this.navigationTargetVisibility = navigationTargetVisibility;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Boolean getIsAdult() {
        return isAdult;
    }

    public void setIsAdult(Boolean isAdult) {
        this.isAdult = isAdult;
    }

    public List<CulturedString> getName() {
        return name;
    }

    public void setName(List<CulturedString> name) {
        this.name = name;
    }

    public List<CulturedString> getDescription() {
        return description;
    }

    public void setDescription(List<CulturedString> description) {
        this.description = description;
    }

    public String getNetworkId() {
        return networkId;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }
}
