package com.ericsson.ejb;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import javax.persistence.*;

/**
 * A contract of a copyright holder; deals are made under it.
 */
@Entity
@Table(name = "CM_CONTRACT")
public class Contract implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long idContract;
	private String externalId;
	private String name;
	private Date creationDate;
	private Date effectiveDate;
	private Date expiryDate;
	private Long dealExpiryReminder;
	private Boolean active;
	private CopyrightHolder copyrightHolder;
	private ContractType contractType;
	/**
	 * Initial capacity 0 keeps unused sets small; membership in these HashSets depends on the
	 * elements' equals and hashCode.
	 */
	private Set<ContractContacts> contractContacts = new HashSet<ContractContacts>(0);
	private Set<ContractDocuments> contractDocuments = new HashSet<ContractDocuments>(0);
	private Set<CustomLicFieldValue> contractCustomLicFieldValues = new HashSet<CustomLicFieldValue>(0);
	private Set<Deal> deals = new HashSet<Deal>(0);

	public Contract() {
	}

	@Id
	@Column(name = "ID_CONTRACT", unique = true, nullable = false)
	@SequenceGenerator(name = "Contract_GEN", sequenceName = "CM_CONTRACT_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "Contract_GEN")
	public Long getIdContract() {
		return idContract;
	}

	public void setIdContract(Long idContract) {
		this.idContract = idContract;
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
	 * Stored as a bare number; this class fixes no unit for it.
	 */
	@Column(name = "DEAL_EXPIRY_REMINDER")
	public Long getDealExpiryReminder() {
		return dealExpiryReminder;
	}

	public void setDealExpiryReminder(Long dealExpiryReminder) {
		this.dealExpiryReminder = dealExpiryReminder;
	}

	/**
	 * Boxed, so a row with a null ACTIVE column loads as null, not false.
	 */
	@Column(name = "ACTIVE")
	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	/**
	 * LAZY fetching yields a Hibernate proxy, and reading its fields outside an open session can
	 * throw LazyInitializationException; the same holds for contractType and for the lazy sets
	 * below.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_COPYRIGHTHOLDER")
	public CopyrightHolder getCopyrightHolder() {
		return copyrightHolder;
	}

	public void setCopyrightHolder(CopyrightHolder copyrightHolder) {
		this.copyrightHolder = copyrightHolder;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_CONTRACT_TYPE")
	public ContractType getContractType() {
		return contractType;
	}

	public void setContractType(ContractType contractType) {
		this.contractType = contractType;
	}

	/**
	 * ContractContacts.contract is the owning side: a contact put in this set is saved through the
	 * cascade, but its ID_CONTRACT stays null unless setContract is also called.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "contract", cascade = CascadeType.ALL)
	public Set<ContractContacts> getContractContacts() {
		return contractContacts;
	}

	public void setContractContacts(Set<ContractContacts> contractContacts) {
		this.contractContacts = contractContacts;
	}

	/**
	 * No cascade: a new ContractDocuments must be persisted by itself, and removing one from this
	 * set does not delete it.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "contract")
	public Set<ContractDocuments> getContractDocuments() {
		return contractDocuments;
	}

	public void setContractDocuments(Set<ContractDocuments> contractDocuments) {
		this.contractDocuments = contractDocuments;
	}

	/**
	 * One-directional with a join column, so Hibernate writes ID_CONTRACT on the value rows
	 * itself; because orphanRemoval is set, a value removed from the set is deleted.
	 */
	@OneToMany(fetch = FetchType.LAZY, cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumn(name = "ID_CONTRACT")
	public Set<CustomLicFieldValue> getContractCustomLicFieldValues() {
		return contractCustomLicFieldValues;
	}

	public void setContractCustomLicFieldValues(Set<CustomLicFieldValue> contractCustomLicFieldValues) {
		this.contractCustomLicFieldValues = contractCustomLicFieldValues;
	}

	/**
	 * Inverse side without cascade: deals are saved and linked through their own contract field,
	 * so this set shows a new deal only after a reload or if the caller also adds it here.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "contract")
	public Set<Deal> getDeals() {
		return deals;
	}

	public void setDeals(Set<Deal> deals) {
		this.deals = deals;
	}
}
