/*
 * Holds one set of licence terms: added-service flags, pricing amounts and options, storage flags
 * and dates, and lists of languages, distribution rows, revenue-share and tiered-pricing entries
 * and user-defined field values, tied to a delivery location, platform and device. Amounts are
 * kept as text and flags as nullable Boolean, so nothing here validates or computes a value. The
 * UiLicense constructor seeds a new row from its licence, taking its dates and the defaults of
 * every user-defined field not on the licence screen, the complement of what
 * UiLicense.resetDefaultValues keeps. Getters return the stored lists themselves, so changes
 * through them change this object.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.ericsson.cms.contractmgmt.client.customfield.UiUserDefinedField;
import com.ericsson.cms.contractmgmt.client.customfield.UiUserDefinedFieldValue;
import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The terms of a licence for one delivery location, platform and device; amounts as text, dates as yyyy-MM-dd.
 */
public class UiLicenseDetails implements IsSerializable {

    /**
     * Null until the row is stored; neither constructor sets it.
     */
    private Long key;
    /**
     * Flags with the ae prefix are nullable Boolean, so each has three states, and callers that
     * unbox must treat null as unset.
     */
    private Boolean aeAdRemoval;
    private Boolean aeContentEdit;
    private Boolean aeContentSecurity;
    private Boolean aeFingerPrinting;
    private Boolean aeQualityCheck;
    private Boolean aeTranscoding;
    private Boolean aeWaterMarking;
    private UiCurrency prCurrency;
    /**
     * The three references below select the delivery location, platform and device of this row;
     * the code keeps them independent and does not compare the device's own platform with this
     * row's platform.
     */
    private UiDeliveryLocation deliveryLocation;
    private UiDevice device;
    private UiPlatform platform;
    /**
     * Pricing amounts are strings, so a value like "1000.00" is stored exactly as entered and any
     * parsing or rounding happens outside this class.
     */
    private String prActualLicenseFee;
    private String prActualRetailPrice;
    private String prDeemedRetailPrice;
    private String prGuaranteedBuyRate;
    private String prInstallmentPlan;
    private String prLostBuys;
    private String prMinimumLicenseFee;
    private String prOverage;
    private String prRevenueShare;
    private String prUpfrontPayment;
    /**
     * The only numeric pricing field; a boxed Long, so null means not given.
     */
    private Long prGuaranteedSubscribers;
    /**
     * The Required flags are separate from the amounts they sit beside; setting one does not clear
     * or fill the matching value.
     */
    private Boolean prInstallmentPlanRequired;
    private Boolean prOverageRequired;
    private Boolean prRevenueShareRequired;
    private Boolean prTieredPricingRequired;
    private Boolean prUpfrontPaymentRequired;
    /**
     * Storage flags with the sm prefix are nullable like the others and independent of the sm
     * dates.
     */
    private Boolean smPosterArtRequired;
    private Boolean smPreviewRequired;
    /**
     * Storage dates; the licence constructor copies the licence's current effective and expiry
     * strings here, so a later setEffectiveDate on the licence does not change them.
     */
    private String smEffectiveDate;
    private String smExpiryDate;
    private List<UiLanguage> languageList = new ArrayList<UiLanguage>();
    private List<UiDistributionManagement> distributionManagementList = new ArrayList<UiDistributionManagement>();
    /**
     * Revenue-share and tiered-pricing entries share the UiRevenuePricing type and are told apart
     * only by which list holds them.
     */
    private List<UiRevenuePricing> revenueSharedList = new ArrayList<UiRevenuePricing>();
    private List<UiRevenuePricing> tieredPricingList = new ArrayList<UiRevenuePricing>();
    /**
     * Named userDefinedFieldValues here but userDefinedFieldsValues on UiLicense; both hold
     * UiUserDefinedFieldValue entries.
     */
    private List<UiUserDefinedFieldValue> userDefinedFieldValues = new ArrayList<UiUserDefinedFieldValue>();

    /**
     * GWT RPC needs this no-argument constructor to rebuild instances; every list stays empty and
     * every other field null.
     */
    public UiLicenseDetails() {
    }

    /**
     * New details of a licence: storage dates from the licence's dates, and the default values of
     * the licence's user-defined fields of the detail screens.
     */
    public UiLicenseDetails(UiLicense license) {
        // license must not be null, or this first line throws NullPointerException.
        this.smEffectiveDate = license.getEffectiveDate();
        this.smExpiryDate = license.getExpiryDate();
        // Reads the licence's field definitions, so they must be loaded before a detail row is
        // created; with an empty list the row gets no values.
        for (UiUserDefinedField field : license.getUserDefinedFields()) {
            // Negated test: fields of any screen but LICENSE, including a null screen name, go
            // here, the set UiLicense.resetDefaultValues skips; for field A on LICENSE and field B
            // on another screen with default "5", this row gets one value for B holding "5".
            if (!"LICENSE".equals(field.getScreenName())) {
                UiUserDefinedFieldValue value = new UiUserDefinedFieldValue();
                value.setIdUserDefinedField(field.getIdUserDefinedField());
                // Each row gets its own new value objects, so editing one detail row's value
                // leaves other rows and the licence untouched.
                value.setValue(field.getDefaultValue());
                userDefinedFieldValues.add(value);
            }
        }
    }

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public Boolean getAeAdRemoval() {
        return aeAdRemoval;
    }

    public void setAeAdRemoval(Boolean aeAdRemoval) {
        this.aeAdRemoval = aeAdRemoval;
    }

    public Boolean getAeContentEdit() {
        return aeContentEdit;
    }

    public void setAeContentEdit(Boolean aeContentEdit) {
        this.aeContentEdit = aeContentEdit;
    }

    public Boolean getAeContentSecurity() {
        return aeContentSecurity;
    }

    public void setAeContentSecurity(Boolean aeContentSecurity) {
        this.aeContentSecurity = aeContentSecurity;
    }

    public Boolean getAeFingerPrinting() {
        return aeFingerPrinting;
    }

    public void setAeFingerPrinting(Boolean aeFingerPrinting) {
        this.aeFingerPrinting = aeFingerPrinting;
    }

    public Boolean getAeQualityCheck() {
        return aeQualityCheck;
    }

    public void setAeQualityCheck(Boolean aeQualityCheck) {
        this.aeQualityCheck = aeQualityCheck;
    }

    public Boolean getAeTranscoding() {
        return aeTranscoding;
    }

    public void setAeTranscoding(Boolean aeTranscoding) {
        this.aeTranscoding = aeTranscoding;
    }

    public Boolean getAeWaterMarking() {
        return aeWaterMarking;
    }

    public void setAeWaterMarking(Boolean aeWaterMarking) {
        this.aeWaterMarking = aeWaterMarking;
    }

    public UiCurrency getPrCurrency() {
        return prCurrency;
    }

    public void setPrCurrency(UiCurrency prCurrency) {
        this.prCurrency = prCurrency;
    }

    public UiDeliveryLocation getDeliveryLocation() {
        return deliveryLocation;
    }

    public void setDeliveryLocation(UiDeliveryLocation deliveryLocation) {
        this.deliveryLocation = deliveryLocation;
    }

    public UiDevice getDevice() {
        return device;
    }

    public void setDevice(UiDevice device) {
        this.device = device;
    }

    public UiPlatform getPlatform() {
        return platform;
    }

    public void setPlatform(UiPlatform platform) {
        this.platform = platform;
    }

    public String getPrActualLicenseFee() {
        return prActualLicenseFee;
    }

    public void setPrActualLicenseFee(String prActualLicenseFee) {
        this.prActualLicenseFee = prActualLicenseFee;
    }

    public String getPrActualRetailPrice() {
        return prActualRetailPrice;
    }

    public void setPrActualRetailPrice(String prActualRetailPrice) {
        this.prActualRetailPrice = prActualRetailPrice;
    }

    public String getPrDeemedRetailPrice() {
        return prDeemedRetailPrice;
    }

    public void setPrDeemedRetailPrice(String prDeemedRetailPrice) {
        this.prDeemedRetailPrice = prDeemedRetailPrice;
    }

    public String getPrGuaranteedBuyRate() {
        return prGuaranteedBuyRate;
    }

    public void setPrGuaranteedBuyRate(String prGuaranteedBuyRate) {
        this.prGuaranteedBuyRate = prGuaranteedBuyRate;
    }

    public String getPrInstallmentPlan() {
        return prInstallmentPlan;
    }

    public void setPrInstallmentPlan(String prInstallmentPlan) {
        this.prInstallmentPlan = prInstallmentPlan;
    }

    public String getPrLostBuys() {
        return prLostBuys;
    }

    public void setPrLostBuys(String prLostBuys) {
        this.prLostBuys = prLostBuys;
    }

    public String getPrMinimumLicenseFee() {
        return prMinimumLicenseFee;
    }

    public void setPrMinimumLicenseFee(String prMinimumLicenseFee) {
        this.prMinimumLicenseFee = prMinimumLicenseFee;
    }

    public String getPrOverage() {
        return prOverage;
    }

    public void setPrOverage(String prOverage) {
        this.prOverage = prOverage;
    }

    public String getPrRevenueShare() {
        return prRevenueShare;
    }

    public void setPrRevenueShare(String prRevenueShare) {
        this.prRevenueShare = prRevenueShare;
    }

    public String getPrUpfrontPayment() {
        return prUpfrontPayment;
    }

    public void setPrUpfrontPayment(String prUpfrontPayment) {
        this.prUpfrontPayment = prUpfrontPayment;
    }

    public Long getPrGuaranteedSubscribers() {
        return prGuaranteedSubscribers;
    }

    public void setPrGuaranteedSubscribers(Long prGuaranteedSubscribers) {
        this.prGuaranteedSubscribers = prGuaranteedSubscribers;
    }

    public Boolean getPrInstallmentPlanRequired() {
        return prInstallmentPlanRequired;
    }

    public void setPrInstallmentPlanRequired(Boolean prInstallmentPlanRequired) {
        this.prInstallmentPlanRequired = prInstallmentPlanRequired;
    }

    public Boolean getPrOverageRequired() {
        return prOverageRequired;
    }

    public void setPrOverageRequired(Boolean prOverageRequired) {
        this.prOverageRequired = prOverageRequired;
    }

    public Boolean getPrRevenueShareRequired() {
        return prRevenueShareRequired;
    }

    public void setPrRevenueShareRequired(Boolean prRevenueShareRequired) {
        this.prRevenueShareRequired = prRevenueShareRequired;
    }

    public Boolean getPrTieredPricingRequired() {
        return prTieredPricingRequired;
    }

    public void setPrTieredPricingRequired(Boolean prTieredPricingRequired) {
        this.prTieredPricingRequired = prTieredPricingRequired;
    }

    public Boolean getPrUpfrontPaymentRequired() {
        return prUpfrontPaymentRequired;
    }

    public void setPrUpfrontPaymentRequired(Boolean prUpfrontPaymentRequired) {
        this.prUpfrontPaymentRequired = prUpfrontPaymentRequired;
    }

    public Boolean getSmPosterArtRequired() {
        return smPosterArtRequired;
    }

    public void setSmPosterArtRequired(Boolean smPosterArtRequired) {
        this.smPosterArtRequired = smPosterArtRequired;
    }

    public Boolean getSmPreviewRequired() {
        return smPreviewRequired;
    }

    public void setSmPreviewRequired(Boolean smPreviewRequired) {
        this.smPreviewRequired = smPreviewRequired;
    }

    public String getSmEffectiveDate() {
        return smEffectiveDate;
    }

    public void setSmEffectiveDate(String smEffectiveDate) {
        this.smEffectiveDate = smEffectiveDate;
    }

    public String getSmExpiryDate() {
        return smExpiryDate;
    }

    public void setSmExpiryDate(String smExpiryDate) {
        this.smExpiryDate = smExpiryDate;
    }

    /**
     * Returns the live list; adding a language through it changes this row directly.
     */
    public List<UiLanguage> getLanguageList() {
        return languageList;
    }

    public void setLanguageList(List<UiLanguage> languageList) {
        this.languageList = languageList;
    }

    public List<UiDistributionManagement> getDistributionManagementList() {
        return distributionManagementList;
    }

    /**
     * Stores the given list by reference and accepts null, after which the getter returns null.
     */
    public void setDistributionManagementList(List<UiDistributionManagement> distributionManagementList) {
        this.distributionManagementList = distributionManagementList;
    }

    public List<UiRevenuePricing> getRevenueSharedList() {
        return revenueSharedList;
    }

    public void setRevenueSharedList(List<UiRevenuePricing> revenueSharedList) {
        this.revenueSharedList = revenueSharedList;
    }

    public List<UiRevenuePricing> getTieredPricingList() {
        return tieredPricingList;
    }

    public void setTieredPricingList(List<UiRevenuePricing> tieredPricingList) {
        this.tieredPricingList = tieredPricingList;
    }

    public List<UiUserDefinedFieldValue> getUserDefinedFieldValues() {
        return userDefinedFieldValues;
    }

    /**
     * Replaces the seeded defaults entirely; the constructor's values are not merged in.
     */
    public void setUserDefinedFieldValues(List<UiUserDefinedFieldValue> userDefinedFieldValues) {
        this.userDefinedFieldValues = userDefinedFieldValues;
    }
}
