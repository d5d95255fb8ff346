/*
 * A mutable holder of AMQP basic properties, with one field per property and a plain getter and
 * setter each. Headers can be set as a whole map or one entry at a time. No field has a default
 * and none is checked, so values such as priority or delivery mode are whatever the caller set.
 */
package com.ericsson.cms.neptune.rabbitmq.sender.support;

import java.util.Date;
import java.util.Map;

/**
 * The properties a sender sets on a message it publishes (MessagePropertiesSetter); the message
 * sender copies them onto the AMQP message. A property left null is not set.
 */
public class MessageProperties {

    /**
     * Boxed so that null can mean unset; an int would always carry 0.
     */
    private Integer priority;
    private String contentType;
    private String contentEncoding;
    /**
     * Stored as given; the Date is not copied, so later changes to the caller's object show here.
     */
    private Date timestamp;
    private String type;
    private String appId;
    private String clusterId;
    private String correlationId;
    private Integer deliveryMode;
    private String replyTo;
    private String messageId;
    private String userId;
    /**
     * Kept as text; nothing here parses or checks it.
     */
    private String expiration;
    /**
     * Held by reference: setHeaders keeps the caller's map and getHeaders hands it out, so changes
     * through either side show in both.
     */
    private Map<String, Object> headers;

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentEncoding() {
        return contentEncoding;
    }

    public void setContentEncoding(String contentEncoding) {
        this.contentEncoding = contentEncoding;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getClusterId() {
        return clusterId;
    }

    public void setClusterId(String clusterId) {
        this.clusterId = clusterId;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    /**
     * @return 1 (non-persistent) or 2 (persistent), or null for the sender's default
     */
    public Integer getDeliveryMode() {
        return deliveryMode;
    }

    public void setDeliveryMode(Integer deliveryMode) {
        this.deliveryMode = deliveryMode;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    /**
     * Null until a map is set or setHeader is first called.
     */
    public Map<String, Object> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, Object> headers) {
        // Passing null here makes the next setHeader start a fresh map.
        this.headers = headers;
    }

    /**
     * Sets one header, making the header map when there is none.
     */
    public void setHeader(String name, Object value) {
        // Created lazily, so an object that never gets a header keeps null headers.
        if (headers == null) {
            headers = new java.util.HashMap<String, Object>();
        }
        // An existing name is overwritten; when the map came through setHeaders, the caller's map
        // is the one written.
        headers.put(name, value);
    }
}
