package com.ericsson.cms.contractmgmt.client.model;

import com.ericsson.cms.contractmgmt.client.customfield.UiUserDefinedFieldValue;
import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A copyright holder with its contacts, documents, contracts and user-defined field values.
 */
public class UiCopyrightHolder implements IsSerializable {

    /**
     * Null for a holder not yet stored; the one-argument constructor fills only this field.
     */
    private Long key;
    private String externalId;
    private String name;
    private String address;
    private String affiliation;
    private List<UiContact> uiContactList = new ArrayList<UiContact>();
    private List<UiDocument> uiDocumentList = new ArrayList<UiDocument>();
    private List<UiContract> uiContractList = new ArrayList<UiContract>();
    /**
     * Values only, matched to their field definitions through each value's idUserDefinedField;
     * unlike UiLicense, no definitions are kept here.
     */
    private List<UiUserDefinedFieldValue> userDefinedFieldsValues = new ArrayList<UiUserDefinedFieldValue>();

    public UiCopyrightHolder() {
    }

    public UiCopyrightHolder(Long key) {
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAffiliation() {
        return affiliation;
    }

    public void setAffiliation(String affiliation) {
        this.affiliation = affiliation;
    }

    public List<UiContact> getUiContactList() {
        return uiContactList;
    }

    /**
     * Stores the caller's list as is, so later edits by the caller show through this holder.
     */
    public void setUiContactList(List<UiContact> uiContactList) {
        this.uiContactList = uiContactList;
    }

    public List<UiDocument> getUiDocumentList() {
        return uiDocumentList;
    }

    public void setUiDocumentList(List<UiDocument> uiDocumentList) {
        this.uiDocumentList = uiDocumentList;
    }

    public List<UiContract> getUiContractList() {
        return uiContractList;
    }

    public void setUiContractList(List<UiContract> uiContractList) {
        this.uiContractList = uiContractList;
    }

    public List<UiUserDefinedFieldValue> getUserDefinedFieldsValues() {
        return userDefinedFieldsValues;
    }

    public void setUserDefinedFieldsValues(List<UiUserDefinedFieldValue> userDefinedFieldsValues) {
        this.userDefinedFieldsValues = userDefinedFieldsValues;
    }
}
