/*
 * Carries a deal for GWT RPC: key, name, type, active flag, three dates, a reminder value, an
 * external id, its owning contract and lists of contacts, documents, licenses and user-defined
 * field values. Every new deal starts with a fresh UiContract, which itself creates an empty
 * UiCopyrightHolder, so getContract().getCopyrightHolder() yields objects on a new instance. The
 * key constructor delegates to the no-argument one, so both leave four empty lists that callers
 * can add to directly.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.ericsson.cms.contractmgmt.client.customfield.UiUserDefinedFieldValue;
import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UiDeal implements IsSerializable {
	private Long key;
	/**
	 * Each UiDeal builds its own placeholder contract during field initialisation, before either
	 * constructor body runs. setContract replaces it and may set null.
	 */
	private UiContract contract = new UiContract();
	private String name;
	private UiDealType type;
	private boolean active;
	private Date creationDate;
	private Date effectiveDate;
	private Date expiryDate;
	private Long licenseExpiryReminder;
	private List<UiContact> uiContactList;
	private List<UiDocument> uiDocumentList;
	private List<UiLicense> uiLicenseList;
	private List<UiUserDefinedFieldValue> userDefinedFieldsValues;
	private String externalId;

	/**
	 * Unlike in UiContract, the lists start empty instead of null. Passing null to a list setter
	 * brings back the null case for that list.
	 */
	public UiDeal() {
		uiContactList = new ArrayList<UiContact>();
		uiDocumentList = new ArrayList<UiDocument>();
		uiLicenseList = new ArrayList<UiLicense>();
		userDefinedFieldsValues = new ArrayList<UiUserDefinedFieldValue>();

	}

	public UiDeal(Long dealKey) {
		// This call must come first so the lists are created; only the key differs from the
		// no-argument form.
		this();
		this.key = dealKey;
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

	public void setKey(Long dealKey) {
		this.key = dealKey;
	}

	public UiContract getContract() {
		return contract;
	}

	public void setContract(UiContract contract) {
		this.contract = contract;
	}

	public UiDealType getType() {
		return type;
	}

	public void setType(UiDealType type) {
		this.type = type;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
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

	public Long getLicenseExpiryReminder() {
		return licenseExpiryReminder;
	}

	public void setLicenseExpiryReminder(Long licenseExpiryReminder) {
		this.licenseExpiryReminder = licenseExpiryReminder;
	}

	public List<UiContact> getUiContactList() {
		return uiContactList;
	}

	public void setUiContactList(List<UiContact> uiContactList) {
		this.uiContactList = uiContactList;
	}

	public List<UiDocument> getUiDocumentList() {
		return uiDocumentList;
	}

	public void setUiDocumentList(List<UiDocument> uiDocumentList) {
		this.uiDocumentList = uiDocumentList;
	}

	public List<UiLicense> getUiLicenseList() {
		return uiLicenseList;
	}

	public void setUiLicenseList(List<UiLicense> uiLicenseList) {
		this.uiLicenseList = uiLicenseList;
	}

	public List<UiUserDefinedFieldValue> getUserDefinedFieldsValues() {
		return userDefinedFieldsValues;
	}

	public void setUserDefinedFieldsValues(List<UiUserDefinedFieldValue> userDefinedFieldsValues) {
		this.userDefinedFieldsValues = userDefinedFieldsValues;
	}
	
	public String getExternalId() {
		return externalId;
	}
	
	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}
	
}
