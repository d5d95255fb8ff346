/*
 * Maps a CM_DEAL row: names, three timestamps, a reminder setting, an active flag and links to its
 * Contract and DealType. Below it hang contacts, documents, user-defined field values and
 * licences, all loaded lazily. Contacts are cascaded, and field values are owned here with orphan
 * removal. Documents and licences are inverse sides with no cascade, so they must be saved on
 * their own. New instances start with empty sets.
 */
package com.ericsson.ejb;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import javax.persistence.*;

/**
 * A deal under a contract; licences are granted under it.
 */
@Entity
@Table(name = "CM_DEAL")
public class Deal implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long idDeal;
	private String externalId;
	private String name;
	private Date creationDate;
	private Date effectiveDate;
	private Date expiryDate;
	private Long licenseExpiryReminder;
	private Boolean active;
	private Contract contract;
	private DealType dealType;
	private Set<DealContacts> dealContacts = new HashSet<DealContacts>(0);
	private Set<DealDocuments> dealDocuments = new HashSet<DealDocuments>(0);
	private Set<CustomLicFieldValue> dealCustomLicFieldValues = new HashSet<CustomLicFieldValue>(0);
	private Set<License> licenses = new HashSet<License>(0);

	public Deal() {
	}

	@Id
	@Column(name = "ID_DEAL", unique = true, nullable = false)
	@SequenceGenerator(name = "Deal_GEN", sequenceName = "CM_DEAL_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "Deal_GEN")
	public Long getIdDeal() {
		return idDeal;
	}

	public void setIdDeal(Long idDeal) {
		this.idDeal = idDeal;
	}

	@Column(name = "EXTERNAL_ID")
	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	@Column(name = "NAME")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * TIMESTAMP keeps the time of day as well as the date. This holds for all three dates, so
	 * comparisons on them see hours and minutes.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "CREATION_DATE")
	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "EFFECTIVE_DATE")
	public Date getEffectiveDate() {
		return effectiveDate;
	}

	public void setEffectiveDate(Date effectiveDate) {
		this.effectiveDate = effectiveDate;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "EXPIRY_DATE")
	public Date getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(Date expiryDate) {
		this.expiryDate = expiryDate;
	}

	/**
	 * A nullable Long; this class attaches no unit or rule to it.
	 */
	@Column(name = "LICENSE_EXPIRY_REMINDER")
	public Long getLicenseExpiryReminder() {
		return licenseExpiryReminder;
	}

	public void setLicenseExpiryReminder(Long licenseExpiryReminder) {
		this.licenseExpiryReminder = licenseExpiryReminder;
	}

	/**
	 * A Boolean wrapper, so a row with an empty ACTIVE column reads as null, not false.
	 * Boolean.TRUE.equals treats that null as inactive.
	 */
	@Column(name = "ACTIVE")
	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	/**
	 * This is the owning side, so setContract is what writes ID_CONTRACT.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_CONTRACT")
	public Contract getContract() {
		return contract;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_DEAL_TYPE")
	public DealType getDealType() {
		return dealType;
	}

	public void setDealType(DealType dealType) {
		this.dealType = dealType;
	}

	/**
	 * Cascade ALL passes persist, merge and remove on to the contacts. Each contact must still
	 * have setDeal called so that ID_DEAL is filled.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "deal", cascade = CascadeType.ALL)
	public Set<DealContacts> getDealContacts() {
		return dealContacts;
	}

	public void setDealContacts(Set<DealContacts> dealContacts) {
		this.dealContacts = dealContacts;
	}

	@OneToMany(fetch = FetchType.LAZY, mappedBy = "deal")
	public Set<DealDocuments> getDealDocuments() {
		return dealDocuments;
	}

	public void setDealDocuments(Set<DealDocuments> dealDocuments) {
		this.dealDocuments = dealDocuments;
	}

	/**
	 * This mapping writes ID_DEAL on value rows. Because of orphanRemoval, removing a value from
	 * the set deletes its row.
	 */
	@OneToMany(fetch = FetchType.LAZY, cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumn(name = "ID_DEAL")
	public Set<CustomLicFieldValue> getDealCustomLicFieldValues() {
		return dealCustomLicFieldValues;
	}

	public void setDealCustomLicFieldValues(Set<CustomLicFieldValue> dealCustomLicFieldValues) {
		this.dealCustomLicFieldValues = dealCustomLicFieldValues;
	}

	/**
	 * An inverse side with no cascade: a licence is linked through its own deal field and saved
	 * separately.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "deal")
	public Set<License> getLicenses() {
		return licenses;
	}

	public void setLicenses(Set<License> licenses) {
		this.licenses = licenses;
	}
}
