/*
 * Values that identify the title and its operation are final and set only through the constructor,
 * while the timestamp, failure details and extra information are filled in later through setters.
 * Because of NON_NULL, any optional field left unset is simply left out of the JSON instead of
 * being written as null.
 */
package com.mirovio.cms.device.notification.entity;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Map;

/**
 * The JSON body of a title operation notification: which title (identifier and links), which
 * operation and its status, when, and for a failure the reason and the work order's link.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class NotificationBody {

    private final String identifier;

    private final String status;

    private final String operation;

    private final String titleDetailsHref;

    private final String titleViewLink;

    private String timestamp;

    /**
     * For a status that is not a failure, this and workOrderHref stay null and so never appear in
     * the body.
     */
    private String failureReason;

    private String workOrderHref;

    private Map<String, String> additionalInfo;

    public NotificationBody(String identifier, String status, String operation, String titleDetailsHref,
            String titleViewLink) {
        this.identifier = identifier;
        this.status = status;
        this.operation = operation;
        this.titleDetailsHref = titleDetailsHref;
        this.titleViewLink = titleViewLink;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getStatus() {
        return status;
    }

    public String getOperation() {
        return operation;
    }

    public String getTitleDetailsHref() {
        return titleDetailsHref;
    }

    public String getTitleViewLink() {
        return titleViewLink;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getFailureReason() {
        return failureReason;
    }

    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }

    public String getWorkOrderHref() {
        return workOrderHref;
    }

    public void setWorkOrderHref(String workOrderHref) {
        this.workOrderHref = workOrderHref;
    }

    public Map<String, String> getAdditionalInfo() {
        return additionalInfo;
    }

    /**
     * The map is stored as passed, so changes the caller makes to it later still show up when the
     * body is serialized.
     */
    public void setAdditionalInfo(Map<String, String> additionalInfo) {
        this.additionalInfo = additionalInfo;
    }
}
