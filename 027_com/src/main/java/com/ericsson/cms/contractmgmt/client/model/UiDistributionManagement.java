/*
 * Holds one distribution row of licence details: cost and three dates as text, plus references to
 * delivery method, media type, meta format and ownership entries. Nothing is parsed or checked
 * here, so format rules belong to whatever fills and reads the row.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A distribution row of licence details.
 */
public class UiDistributionManagement implements IsSerializable {

    private Long key;
    /**
     * Text, not a number, so a value such as "12.50" is kept exactly as typed and no rounding
     * happens.
     */
    private String cost;
    /**
     * The three dates are strings with no ordering check, so a due date before the delivery date
     * is stored as given.
     */
    private String deliveryDate;
    private String dueDate;
    private String returnDate;
    private UiDeliveryMethod deliveryMethod;
    private UiMediaType mediaType;
    private UiMetaFormat metaFormat;
    private UiOwnership ownership;

    /**
     * Leaves every field null; GWT RPC rebuilds the row through this no-argument constructor.
     */
    public UiDistributionManagement() {
    }

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getReturnDate() {
        return returnDate;
    }

    public void setReturnDate(String returnDate) {
        this.returnDate = returnDate;
    }

    public UiDeliveryMethod getDeliveryMethod() {
        return deliveryMethod;
    }

    public void setDeliveryMethod(UiDeliveryMethod deliveryMethod) {
        this.deliveryMethod = deliveryMethod;
    }

    public UiMediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(UiMediaType mediaType) {
        this.mediaType = mediaType;
    }

    public UiMetaFormat getMetaFormat() {
        return metaFormat;
    }

    public void setMetaFormat(UiMetaFormat metaFormat) {
        this.metaFormat = metaFormat;
    }

    public UiOwnership getOwnership() {
        return ownership;
    }

    public void setOwnership(UiOwnership ownership) {
        this.ownership = ownership;
    }
}
