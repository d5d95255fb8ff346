/*
 * Holds a licence with its own fields, its deal and content provider, its assets, documents and
 * detail rows, and the user-defined field definitions together with their values. Every list field
 * starts as an empty ArrayList and each getter returns the stored list itself, so callers edit
 * this object through what they get back. resetDefaultValues rebuilds userDefinedFieldsValues from
 * the fields of the licence screen, while the UiLicenseDetails constructor takes the remaining
 * fields. Both read userDefinedFields, so it must be filled first or they produce no values.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.ericsson.cms.contractmgmt.client.customfield.UiUserDefinedField;
import com.ericsson.cms.contractmgmt.client.customfield.UiUserDefinedFieldValue;
import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A licence of a deal with its details, documents, assets and user-defined fields; dates as yyyy-MM-dd.
 */
public class UiLicense implements IsSerializable {

    private Long key;
    private String externalId;
    private String name;
    private String notes;
    private String creationDate;
    private String effectiveDate;
    private String expiryDate;
    /**
     * Boxed Boolean, so it may be null when unset, and callers that unbox it must handle that.
     */
    private Boolean active;
    /**
     * Also a nullable Boolean; the code here never compares it with assetList, so both are kept as
     * set.
     */
    private Boolean allAssets;
    private UiContentProvider contentProvider;
    private UiDeal deal;
    /**
     * Typed as plain UiKeyName rather than a subclass, so any key-name entry can be stored here.
     */
    private UiKeyName type;
    private List<UiAsset> assetList = new ArrayList<UiAsset>();
    private List<UiDocument> documentsList = new ArrayList<UiDocument>();
    private List<UiLicenseDetails> licenseDetailsList = new ArrayList<UiLicenseDetails>();
    /**
     * Field definitions; resetDefaultValues and the UiLicenseDetails constructor read them to pick
     * which fields get default values.
     */
    private List<UiUserDefinedField> userDefinedFields = new ArrayList<UiUserDefinedField>();
    /**
     * After resetDefaultValues this holds values for licence-screen fields only; any earlier
     * entries are dropped.
     */
    private List<UiUserDefinedFieldValue> userDefinedFieldsValues = new ArrayList<UiUserDefinedFieldValue>();
    private List<UiDeliveryLocation> deliveryLocations = new ArrayList<UiDeliveryLocation>();
    private List<UiPlatform> platforms = new ArrayList<UiPlatform>();
    private List<UiDevice> devices = new ArrayList<UiDevice>();

    public UiLicense() {
    }

    public UiLicense(Long key) {
        this.key = key;
    }

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public Boolean isActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Boolean getAllAssets() {
        return allAssets;
    }

    public void setAllAssets(Boolean allAssets) {
        this.allAssets = allAssets;
    }

    public UiContentProvider getContentProvider() {
        return contentProvider;
    }

    public void setContentProvider(UiContentProvider contentProvider) {
        this.contentProvider = contentProvider;
    }

    public UiDeal getDeal() {
        return deal;
    }

    public void setDeal(UiDeal deal) {
        this.deal = deal;
    }

    public UiKeyName getType() {
        return type;
    }

    public void setType(UiKeyName type) {
        this.type = type;
    }

    public List<UiAsset> getAssetList() {
        return assetList;
    }

    public void setAssetList(List<UiAsset> assetList) {
        this.assetList = assetList;
    }

    public List<UiDocument> getDocumentsList() {
        return documentsList;
    }

    public void setDocumentsList(List<UiDocument> documentsList) {
        this.documentsList = documentsList;
    }

    public List<UiLicenseDetails> getLicenseDetailsList() {
        return licenseDetailsList;
    }

    public void setLicenseDetailsList(List<UiLicenseDetails> licenseDetailsList) {
        this.licenseDetailsList = licenseDetailsList;
    }

    public List<UiUserDefinedField> getUserDefinedFields() {
        return userDefinedFields;
    }

    /**
     * Replacing the definitions does not touch existing values; call resetDefaultValues again to
     * match them.
     */
    public void setUserDefinedFields(List<UiUserDefinedField> userDefinedFields) {
        this.userDefinedFields = userDefinedFields;
    }

    public List<UiUserDefinedFieldValue> getUserDefinedFieldsValues() {
        return userDefinedFieldsValues;
    }

    public void setUserDefinedFieldsValues(List<UiUserDefinedFieldValue> userDefinedFieldsValues) {
        this.userDefinedFieldsValues = userDefinedFieldsValues;
    }

    public List<UiDeliveryLocation> getDeliveryLocations() {
        return deliveryLocations;
    }

    public void setDeliveryLocations(List<UiDeliveryLocation> deliveryLocations) {
        this.deliveryLocations = deliveryLocations;
    }

    public List<UiPlatform> getPlatforms() {
        return platforms;
    }

    public void setPlatforms(List<UiPlatform> platforms) {
        this.platforms = platforms;
    }

    public List<UiDevice> getDevices() {
        return devices;
    }

    public void setDevices(List<UiDevice> devices) {
        this.devices = devices;
    }

    /** Sets the values of the licence screen's user-defined fields to their defaults. */
    public void resetDefaultValues() {
        // Clearing first means repeated calls never pile up duplicates, but any values already
        // entered are lost.
        userDefinedFieldsValues.clear();
        for (UiUserDefinedField field : userDefinedFields) {
            // Constant-first equals keeps a null screen name from throwing and treats it as not
            // the licence screen, so such fields are left to UiLicenseDetails.
            if ("LICENSE".equals(field.getScreenName())) {
                // Each new value has a null own id and only the field id and default set; for
                // field A on LICENSE with default "x" and field B on another screen, the list ends
                // as one value for A holding "x".
                UiUserDefinedFieldValue value = new UiUserDefinedFieldValue();
                value.setIdUserDefinedField(field.getIdUserDefinedField());
                value.setValue(field.getDefaultValue());
                userDefinedFieldsValues.add(value);
            }
        }
    }
}
