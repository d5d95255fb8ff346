/*
 * Collects the pricing terms of a licence detail as one XML element. Ten money or rate figures are
 * Float attributes, the guaranteed subscriber count is a BigInteger and the payment currency a
 * string. Custom field values, revenue share rows and tiered pricing rows are repeated child
 * elements. Every scalar is a wrapper type, so null means the attribute is absent, not zero. The
 * three lists are created on first access and have no setters.
 */
package com.ericsson.contractManagerRest;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Pricing terms of licence details.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pricingManagement", namespace = "http://contracts.example/contractmanager")
public class PricingManagement {

    /**
     * Float keeps about seven significant digits, so a fee of 12345678.9 is held as 12345679; the
     * same limit applies to every Float figure here.
     */
    @XmlAttribute(name = "actualLicenseFee")
    protected Float actualLicenseFee;
    @XmlAttribute(name = "actualRetailPrice")
    protected Float actualRetailPrice;
    @XmlAttribute(name = "baseRevenueShare")
    protected Float baseRevenueShare;
    @XmlAttribute(name = "buyRate")
    protected Float buyRate;
    @XmlAttribute(name = "deemedRetailPrice")
    protected Float deemedRetailPrice;
    @XmlAttribute(name = "installmentPlan")
    protected Float installmentPlan;
    @XmlAttribute(name = "lostBuys")
    protected Float lostBuys;
    @XmlAttribute(name = "minimumLicenseFee")
    protected Float minimumLicenseFee;
    @XmlAttribute(name = "overageAmounts")
    protected Float overageAmounts;
    @XmlAttribute(name = "upfrontPayment")
    protected Float upfrontPayment;
    /**
     * Repeated CustomFieldValue child elements; XML keeps attributes and elements apart, so
     * declaring this between attribute fields does not move any attribute.
     */
    @XmlElement(name = "CustomFieldValue", namespace = "http://contracts.example/contractmanager")
    protected List<CustomFieldValue> customFieldValue;
    /**
     * BigInteger takes an integer of any size; a null value leaves the attribute out.
     */
    @XmlAttribute(name = "guaranteedSubscribers")
    protected BigInteger guaranteedSubscribers;
    /**
     * Free text with no currency-code check here; none of the Float figures in this class has a
     * currency field of its own.
     */
    @XmlAttribute(name = "paymentCurrency")
    protected String paymentCurrency;
    @XmlElement(name = "RevenueShare", namespace = "http://contracts.example/contractmanager")
    protected List<RevenueShare> revenueShare;
    @XmlElement(name = "TieredPricing", namespace = "http://contracts.example/contractmanager")
    protected List<TieredPricing> tieredPricing;

    /**
     * A null result means the attribute was absent; callers that do arithmetic must check for null
     * before unboxing, or a NullPointerException follows, and this holds for every Float getter
     * here.
     */
    public Float getActualLicenseFee() {
        return actualLicenseFee;
    }

    public void setActualLicenseFee(Float value) {
        this.actualLicenseFee = value;
    }

    public Float getActualRetailPrice() {
        return actualRetailPrice;
    }

    public void setActualRetailPrice(Float value) {
        this.actualRetailPrice = value;
    }

    public Float getBaseRevenueShare() {
        return baseRevenueShare;
    }

    public void setBaseRevenueShare(Float value) {
        this.baseRevenueShare = value;
    }

    public Float getBuyRate() {
        return buyRate;
    }

    public void setBuyRate(Float value) {
        this.buyRate = value;
    }

    public Float getDeemedRetailPrice() {
        return deemedRetailPrice;
    }

    public void setDeemedRetailPrice(Float value) {
        this.deemedRetailPrice = value;
    }

    public Float getInstallmentPlan() {
        return installmentPlan;
    }

    public void setInstallmentPlan(Float value) {
        this.installmentPlan = value;
    }

    public Float getLostBuys() {
        return lostBuys;
    }

    public void setLostBuys(Float value) {
        this.lostBuys = value;
    }

    public Float getMinimumLicenseFee() {
        return minimumLicenseFee;
    }

    public void setMinimumLicenseFee(Float value) {
        this.minimumLicenseFee = value;
    }

    public Float getOverageAmounts() {
        return overageAmounts;
    }

    public void setOverageAmounts(Float value) {
        this.overageAmounts = value;
    }

    public Float getUpfrontPayment() {
        return upfrontPayment;
    }

    public void setUpfrontPayment(Float value) {
        this.upfrontPayment = value;
    }

    /** The live list (made on first use); add to it to change the resource. */
    public List<CustomFieldValue> getCustomFieldValue() {
        // An empty list writes no CustomFieldValue elements, so a reader cannot tell an empty list
        // from one that was never made.
        if (customFieldValue == null) {
            customFieldValue = new ArrayList<CustomFieldValue>();
        }
        return customFieldValue;
    }

    public BigInteger getGuaranteedSubscribers() {
        return guaranteedSubscribers;
    }

    public void setGuaranteedSubscribers(BigInteger value) {
        this.guaranteedSubscribers = value;
    }

    public String getPaymentCurrency() {
        return paymentCurrency;
    }

    public void setPaymentCurrency(String value) {
        this.paymentCurrency = value;
    }

    /** The live list (made on first use); add to it to change the resource. */
    public List<RevenueShare> getRevenueShare() {
        // Once made, the same list is returned on each call, and a row added to it becomes part of
        // what gets marshalled.
        if (revenueShare == null) {
            revenueShare = new ArrayList<RevenueShare>();
        }
        return revenueShare;
    }

    /** The live list (made on first use); add to it to change the resource. */
    public List<TieredPricing> getTieredPricing() {
        // As with the other lists, tiered rows are written in the order they were added.
        if (tieredPricing == null) {
            tieredPricing = new ArrayList<TieredPricing>();
        }
        return tieredPricing;
    }
}
