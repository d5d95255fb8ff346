/*
 * Gathers media-selection results (the highest media file, the quality and MDU flags, width and
 * height) through chainable setters, then writes them into a WorkflowMessage when build is called.
 */
package com.ericsson.cms.common.util;

import com.sysavio.workflow.message.WorkflowMessage;

public class ResponseBuilder {

    /**
     * This field must be set, through the constructor or setResponse, before build, which calls
     * methods on it.
     */
    WorkflowMessage response;

    private String highestMediaFile;

    private Boolean isHighestQuality;

    private Boolean isMDU;

    private Integer width;

    private Integer height;

    public ResponseBuilder(WorkflowMessage response) {
        this.response = response;
    }

    public ResponseBuilder() {}

    /**
     * Every field is written under its fixed key, including fields never set, which pass null. The
     * same message instance is returned.
     */
    public WorkflowMessage build() {
        response.putValue("highestMediaFile", highestMediaFile);
        response.putValue("isHighestQuality", isHighestQuality);
        response.putValue("isMDU", isMDU);
        response.putValue("height", height);
        response.putValue("width", width);
        return response;
    }

    public WorkflowMessage getResponse() {
        return response;
    }

    public ResponseBuilder setResponse(WorkflowMessage response) {
        this.response = response;
        return this;
    }

    public String getHighestMediaFile() {
        return highestMediaFile;
    }

    public ResponseBuilder setHighestMediaFile(String highestMediaFile) {
        this.highestMediaFile = highestMediaFile;
        return this;
    }

    public Boolean getIsHighestQuality() {
        return isHighestQuality;
    }

    /**
     * The Boolean flag setters are named isHighestQuality and isMDU, not setX, yet still return
     * this for chaining.
     */
    public ResponseBuilder isHighestQuality(Boolean highestQuality) {
        isHighestQuality = highestQuality;
        return this;
    }

    public Boolean getIsMDU() {
        return isMDU;
    }

    public ResponseBuilder isMDU(Boolean MDU) {
        isMDU = MDU;
        return this;
    }

    public Integer getWidth() {
        return width;
    }

    public ResponseBuilder setWidth(Integer width) {
        this.width = width;
        return this;
    }

    public Integer getHeight() {
        return height;
    }

    public ResponseBuilder setHeight(Integer height) {
        this.height = height;
        return this;
    }
}
