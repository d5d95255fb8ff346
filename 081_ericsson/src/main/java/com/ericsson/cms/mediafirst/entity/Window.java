package com.ericsson.cms.mediafirst.entity;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * One window of a multiview production: what it shows (event or service collection), its name and audio labels.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Window {

    private String contentType;
    private String eventExternalId;
    private String serviceCollectionId;
    private String serviceCollectionName;
    private String serviceCollectionOwnerId;
    private String windowName;
    private List<String> audioLabels;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getEventExternalId() {
        return eventExternalId;
    }

    public void setEventExternalId(String eventExternalId) {
        this.eventExternalId = eventExternalId;
    }

    public String getServiceCollectionId() {
        return serviceCollectionId;
    }

    public void setServiceCollectionId(String serviceCollectionId) {
        this.serviceCollectionId = serviceCollectionId;
    }

    public String getServiceCollectionName() {
        return serviceCollectionName;
    }

    public void setServiceCollectionName(String serviceCollectionName) {
        this.serviceCollectionName = serviceCollectionName;
    }

    public String getServiceCollectionOwnerId() {
        return serviceCollectionOwnerId;
    }

    public void setServiceCollectionOwnerId(String serviceCollectionOwnerId) {
        this.serviceCollectionOwnerId = serviceCollectionOwnerId;
    }

    public String getWindowName() {
        return windowName;
    }

    public void setWindowName(String windowName) {
        this.windowName = windowName;
    }

    public List<String> getAudioLabels() {
        return audioLabels;
    }

    public void setAudioLabels(List<String> audioLabels) {
        this.audioLabels = audioLabels;
    }
}
