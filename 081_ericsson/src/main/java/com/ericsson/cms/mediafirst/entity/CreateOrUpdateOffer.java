/*
 * Jackson data holder for one offer to be created or updated. Each field is a private value with a
 * getter and setter. The object is filled either field by field through the setters or all at once
 * through the long constructor. Because of the NON_NULL setting, any field left null is dropped
 * from the JSON written out, so one object can carry only the fields an update changes. Unknown
 * keys in incoming JSON are skipped instead of failing the read.
 */
package com.ericsson.cms.mediafirst.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * Numbers and flags use wrapper types, so they can be null and then left out. A primitive field
 * would always be written, for example as 0.0 or false.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateOrUpdateOffer {
    private String id;
    private String offerType;
    private List<String> qualityLevels;
    /**
     * Price is a Double kept beside a separate currency string. This class does no rounding and no
     * currency check.
     */
    private Double price;
    private String currency;
    /**
     * Rental length in seconds, stored as given; for example, 172800 is a 48-hour window. No range
     * check is made here.
     */
    private Long rentalWindowSeconds;
    /**
     * Start and end stay as raw strings. Nothing here parses them or checks that start comes
     * before end.
     */
    private String startUtc;
    private String endUtc;
    private List<String> groups;
    private List<String> restrictions;
    private String offerTarget;
    private List<CulturedString> terms;
    private StreamLimits streamLimits;
    private List<String> deviceCategoryPolicyIds;
    /**
     * Jackson takes the key isRePurchasable from getIsRePurchasable and setIsRePurchasable, so the
     * JSON name matches the field. The same holds for isMultiView.
     */
    private Boolean isRePurchasable;
    private Boolean isMultiView;

    public String getEndUtc() {
        return endUtc;
    }

    public void setEndUtc(String endUtc) {
        this.endUtc = endUtc;
    }

    public List<String> getGroups() {
        return groups;
    }

    /**
     * Lists are stored by reference, not copied, so later changes to the caller's list show up in
     * this object.
     */
    public void setGroups(List<String> groups) {
        this.groups = groups;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public List<String> getQualityLevels() {
        return qualityLevels;
    }

    public void setQualityLevels(List<String> qualityLevels) {
        this.qualityLevels = qualityLevels;
    }

    public Long getRentalWindowSeconds() {
        return rentalWindowSeconds;
    }

    public void setRentalWindowSeconds(Long rentalWindowSeconds) {
        this.rentalWindowSeconds = rentalWindowSeconds;
    }

    public String getStartUtc() {
        return startUtc;
    }

    public void setStartUtc(String startUtc) {
        this.startUtc = startUtc;
    }

    public String getOfferType() {
        return offerType;
    }

    public void setOfferType(String offerType) {
        this.offerType = offerType;
    }

    public List<String> getRestrictions() {
        return restrictions;
    }

    public void setRestrictions(List<String> restrictions) {
        this.restrictions = restrictions;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getOfferTarget() {
        return offerTarget;
    }

    public void setOfferTarget(String offerTarget) {
        this.offerTarget = offerTarget;
    }

    public List<CulturedString> getTerms() {
        return terms;
    }

    public void setTerms(List<CulturedString> terms) {
        this.terms = terms;
    }


    public StreamLimits getStreamLimits() {
        return streamLimits;
    }

    public void setStreamLimits(StreamLimits streamLimits) {
        this.streamLimits = streamLimits;
    }

    public List<String> getdeviceCategoryPolicyIds() {
        return deviceCategoryPolicyIds;
    }

    public void setDeviceCategoryPolicyIds(List<String> deviceCategoryPolicyIds) {
        this.deviceCategoryPolicyIds = deviceCategoryPolicyIds;
    }

    public Boolean getIsRePurchasable() {
        return isRePurchasable;
    }

    public void setIsRePurchasable(Boolean isRePurchasable) {
        this.isRePurchasable = isRePurchasable;
    }

    public Boolean getIsMultiView() {
        return isMultiView;
    }

    public void setIsMultiView(Boolean isMultiView) {
        this.isMultiView = isMultiView;
    }

    public CreateOrUpdateOffer() {

    }

    /**
     * id and currency are not parameters here. They stay null, and so are left out of the JSON,
     * unless setId and setCurrency are called.
     */
    public CreateOrUpdateOffer(String endUtc, List<String> groups, Double price, List<String> qualityLevels,
                               Long rentalWindowSeconds, String startUtc, String offerType, List<String> restrictions, String offerTarget, List<CulturedString> terms, StreamLimits streamLimits, List<String> deviceCategoryPolicyIds, Boolean isRePurchasable, Boolean isMultiView) {
        super();
        this.endUtc = endUtc;
        this.groups = groups;
        this.price = price;
        this.qualityLevels = qualityLevels;
        this.rentalWindowSeconds = rentalWindowSeconds;
        this.startUtc = startUtc;
        this.offerType = offerType;
        this.restrictions = restrictions;
        this.offerTarget = offerTarget;
        this.terms = terms;
        this.streamLimits = streamLimits;
        this.deviceCategoryPolicyIds = deviceCategoryPolicyIds;
        this.isRePurchasable = isRePurchasable;
        this.isMultiView = isMultiView;
    }
}
