/*
 * Carries a contract between the GWT client and server: its key, name, dates, reminder value,
 * active flag, type, external id, and lists of documents, contacts, deals and user-defined field
 * values. Both constructors give it an empty UiCopyrightHolder, so getCopyrightHolder returns an
 * object rather than null until setCopyrightHolder replaces it. The four lists start null and are
 * filled only through their setters. The getters hand back the stored list itself, so changes made
 * to a returned list show up in the contract.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.ericsson.cms.contractmgmt.client.customfield.UiUserDefinedFieldValue;
import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;
import java.util.List;

public class UiContract implements IsSerializable{
	private Long key;
	private UiCopyrightHolder copyrightHolder;
	private String name;
	private Date creationDate;
	private Date effectiveDate;
	private Date expiryDate;
	private Long dealExpiryReminder;
	/**
	 * This is a primitive, so a new contract is inactive (false) until setActive(true) is called.
	 */
	private boolean active;
	private UiContractType type;
	/**
	 * These lists start null, unlike in UiDeal, so callers must check for null before iterating or
	 * adding.
	 */
	private List<UiDocument> uiDocumentList;
	private List<UiContact> uiContactList;
	private List<UiDeal> uiDealsList;
	private List<UiUserDefinedFieldValue> userDefinedFieldsValues;
	private String externalId;

	public UiContract() {
		copyrightHolder = new UiCopyrightHolder();
	}

	/**
	 * This works like the no-argument form but also sets the key; every other field keeps its
	 * default.
	 */
	public UiContract(Long key) {
		this.key = key;
		copyrightHolder = new UiCopyrightHolder();
	}


	public String getName() {
		return name;
	}
	public void setName(String string) {
		this.name = string;
	}
	public Long getKey() {
		return key;
	}
	public void setKey(Long contractKey) {
		this.key = contractKey;
	}
	public UiCopyrightHolder getCopyrightHolder() {
		return copyrightHolder;
	}
	/**
	 * This accepts null, which removes the non-null holder set by the constructors.
	 */
	public void setCopyrightHolder(UiCopyrightHolder copyrightHolder) {
		this.copyrightHolder = copyrightHolder;
	}
	public Date getCreationDate() {
		return creationDate;
	}
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public Date getEffectiveDate() {
		return effectiveDate;
	}
	public void setEffectiveDate(Date requestedDate) {
		this.effectiveDate = requestedDate;
	}
	public Date getExpiryDate() {
		return expiryDate;
	}
	public void setExpiryDate(Date approvedDate) {
		this.expiryDate = approvedDate;
	}
	public Long getDealExpiryReminder() {
		return dealExpiryReminder;
	}

	public void setDealExpiryReminder(Long dealExpiryReminder) {
		this.dealExpiryReminder = dealExpiryReminder;
	}

	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
	}

	public UiContractType getType() {
		return type;
	}

	public void setType(UiContractType type) {
		this.type = type;
	}

	public List<UiDocument> getUiDocumentList() {
		return uiDocumentList;
	}

	public void setUiDocumentList(List<UiDocument> uiDocumentList) {
		this.uiDocumentList = uiDocumentList;
	}

	public List<UiContact> getUiContactList() {
		return uiContactList;
	}

	public void setUiContactList(List<UiContact> uiContactList) {
		this.uiContactList = uiContactList;
	}
	
	public List<UiUserDefinedFieldValue> getUserDefinedFieldsValues() {
		return userDefinedFieldsValues;
	}
	public void setUserDefinedFieldsValues(List<UiUserDefinedFieldValue> userDefinedFieldsValues) {
		this.userDefinedFieldsValues = userDefinedFieldsValues;
	}

	public List<UiDeal> getUiDealsList() {
		return uiDealsList;
	}

	public void setUiDealsList(List<UiDeal> uiDealsList) {
		this.uiDealsList = uiDealsList;
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

}
