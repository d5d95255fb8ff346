/*
 * Pricing row carried through GWT RPC with a key, a currency and text fields for its date range,
 * penalty, price and threshold. The accessors store and return values as given, with no parsing,
 * conversion or checks.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A revenue share or tiered pricing row; amounts as text.
 */
public class UiRevenuePricing implements IsSerializable {

    /**
     * The key is null after the no-argument constructor and set at once by the Long constructor.
     * Either way setKey can replace it later.
     */
    private Long key;
    private UiCurrency currency;
    /**
     * The dates stay strings as given. Nothing here parses them or checks that fromDate precedes
     * toDate.
     */
    private String fromDate;
    private String toDate;
    private String penalty;
    private String price;
    private String threshold;

    public UiRevenuePricing() {
    }

    public UiRevenuePricing(Long key) {
        this.key = key;
    }

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public UiCurrency getCurrency() {
        return currency;
    }

    public void setCurrency(UiCurrency currency) {
        this.currency = currency;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public String getPenalty() {
        return penalty;
    }

    public void setPenalty(String penalty) {
        this.penalty = penalty;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getThreshold() {
        return threshold;
    }

    public void setThreshold(String threshold) {
        this.threshold = threshold;
    }
}
