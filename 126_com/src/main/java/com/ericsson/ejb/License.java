/*
 * Maps one row of CM_LICENSE to an object for JPA. The annotations sit on the getters, so the
 * provider reads and writes state through these accessors. Scalar columns hold identity, names,
 * dates and flags, and two lazy many-to-one links point to the deal and the licence type. This
 * entity owns its details and custom field values and writes their join column itself. Documents
 * and assets are owned through their own license property, so the child side decides the stored
 * link for those.
 */
package com.ericsson.ejb;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import javax.persistence.*;

/**
 * A licence of a deal: its details per delivery location, platform and device, and the titles (assets) it covers, or all of the provider's titles.
 */
@Entity
@Table(name = "CM_LICENSE")
public class License implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long idLicense;
	private String externalId;
	private String name;
	private String notes;
	private String contentProvider;
	private Date creationDate;
	private Date effectiveDate;
	private Date expiryDate;
	private Boolean active;
	private Boolean allAssets;
	private Deal deal;
	private LicenseType licenseType;
	/**
	 * Each collection starts as an empty set, so a new licence can be filled with add calls before
	 * it is first saved; passing null to a setter removes that guarantee.
	 */
	private Set<LicenseDetails> licenseDetails = new HashSet<LicenseDetails>(0);
	private Set<LicenseDocuments> licenseDocuments = new HashSet<LicenseDocuments>(0);
	private Set<CustomLicFieldValue> licenseCustomLicFieldValues = new HashSet<CustomLicFieldValue>(0);
	private Set<SmAssets> smAssets = new HashSet<SmAssets>(0);

	public License() {
	}

	/**
	 * With allocationSize 1, each insert takes exactly one value from CM_LICENSE_SEQ and no block
	 * is preallocated; the id stays null until the entity is persisted.
	 */
	@Id
	@Column(name = "ID_LICENSE", unique = true, nullable = false)
	@SequenceGenerator(name = "License_GEN", sequenceName = "CM_LICENSE_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "License_GEN")
	public Long getIdLicense() {
		return idLicense;
	}

	public void setIdLicense(Long idLicense) {
		this.idLicense = idLicense;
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

	@Column(name = "NOTES", length = 4000)
	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	@Column(name = "CONTENT_PROVIDER")
	public String getContentProvider() {
		return contentProvider;
	}

	public void setContentProvider(String contentProvider) {
		this.contentProvider = contentProvider;
	}

	/**
	 * TIMESTAMP keeps the time of day as well as the date, and the same holds for the effective
	 * and expiry columns below.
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
	 * This is a Boolean wrapper, so an unset column reads back as null, and callers must handle
	 * that third state before unboxing.
	 */
	@Column(name = "ACTIVE")
	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	@Column(name = "ALL_ASSETS")
	public Boolean getAllAssets() {
		return allAssets;
	}

	public void setAllAssets(Boolean allAssets) {
		this.allAssets = allAssets;
	}

	/**
	 * The deal is loaded on first access, so reading it after the persistence context closes can
	 * fail.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_DEAL")
	public Deal getDeal() {
		return deal;
	}

	public void setDeal(Deal deal) {
		this.deal = deal;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_LICENSE_TYPE")
	public LicenseType getLicenseType() {
		return licenseType;
	}

	public void setLicenseType(LicenseType licenseType) {
		this.licenseType = licenseType;
	}

	/**
	 * There is no mappedBy here, so this side writes ID_LICENSE in the child table, saving
	 * cascades to the children, and removing one from the set deletes its row.
	 */
	@OneToMany(fetch = FetchType.LAZY, cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumn(name = "ID_LICENSE")
	public Set<LicenseDetails> getLicenseDetails() {
		return licenseDetails;
	}

	public void setLicenseDetails(Set<LicenseDetails> licenseDetails) {
		this.licenseDetails = licenseDetails;
	}

	/**
	 * This is the inverse side with no cascade, so adding a document here stores nothing unless
	 * the document's own license field is set and the document is saved.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "license")
	public Set<LicenseDocuments> getLicenseDocuments() {
		return licenseDocuments;
	}

	public void setLicenseDocuments(Set<LicenseDocuments> licenseDocuments) {
		this.licenseDocuments = licenseDocuments;
	}

	@OneToMany(fetch = FetchType.LAZY, cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumn(name = "ID_LICENSE")
	public Set<CustomLicFieldValue> getLicenseCustomLicFieldValues() {
		return licenseCustomLicFieldValues;
	}

	public void setLicenseCustomLicFieldValues(Set<CustomLicFieldValue> licenseCustomLicFieldValues) {
		this.licenseCustomLicFieldValues = licenseCustomLicFieldValues;
	}

	/**
	 * Saves and deletes cascade to the assets, yet the stored link still comes from each asset's
	 * license field, so set both sides.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "license", cascade = CascadeType.ALL)
	public Set<SmAssets> getSmAssets() {
		return smAssets;
	}

	public void setSmAssets(Set<SmAssets> smAssets) {
		this.smAssets = smAssets;
	}
}
