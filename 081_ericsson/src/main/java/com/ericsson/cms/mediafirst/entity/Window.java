/*
 * Jackson data holder with seven values: mostly string ids and names, plus a list of audio labels.
 * It is filled through its setters or through the all-field constructor. Unknown JSON keys are
 * skipped on read. Unlike the offer class, it sets no NON_NULL rule of its own, so this class does
 * not drop unset fields.
 */
package com.ericsson.cms.mediafirst.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Window {
    private String contentType;
    private String eventExternalId;
    private String serviceCollectionId;
    private String serviceCollectionName;
    private String serviceCollectionOwnerId;
    private String windowName;
    /**
     * The list is stored by reference, so changes to the list passed in are seen here.
     */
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

    /**
     * The empty constructor lets Jackson create the object and then call the setter for each key
     * it finds.
     */
    public Window() {

    }

    /**
     * Parameters follow field order and all but the last are strings, so swapping two string
     * arguments still compiles but stores each value in the wrong field.
     */
    public Window(String contentType, String eventExternalId, String serviceCollectionId, String serviceCollectionName, String serviceCollectionOwnerId, String windowName, List<String> audioLabels) {
        super();
        this.contentType = contentType;
        this.eventExternalId = eventExternalId;
        this.serviceCollectionId = serviceCollectionId;
        this.serviceCollectionName = serviceCollectionName;
        this.serviceCollectionOwnerId = serviceCollectionOwnerId;
        this.windowName = windowName;
        this.audioLabels = audioLabels;
    }
}
