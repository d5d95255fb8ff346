/*
 * Maps a CM_COPYRIGHT_HOLDER row and the four collections that hang off it. For contracts,
 * contacts and documents, the foreign key sits on the child row, so these are inverse sides. The
 * user-defined field values are owned here through ID_COPYRIGHTHOLDER. All four sets load lazily,
 * so they are read only when first touched within an open persistence context. New instances start
 * with empty sets rather than null, so callers can add to them before the first save.
 */
package com.ericsson.ejb;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import javax.persistence.*;

/**
 * A copyright holder with its contracts, contacts, documents and user-defined field values.
 */
@Entity
@Table(name = "CM_COPYRIGHT_HOLDER")
public class CopyrightHolder implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long idCopyrightHolder;
	private String externalId;
	private String name;
	private String address;
	private String affiliation;
	private Set<Contract> contracts = new HashSet<Contract>(0);
	private Set<CopyHolderContacts> copyHolderContacts = new HashSet<CopyHolderContacts>(0);
	private Set<CopyHolderDocuments> copyHolderDocuments = new HashSet<CopyHolderDocuments>(0);
	private Set<CustomLicFieldValue> copyHolderCustomLicFieldValues = new HashSet<CustomLicFieldValue>(0);

	public CopyrightHolder() {
	}

	/**
	 * Assigned from CM_COPYRIGHT_HOLDER_SEQ at persist; it is null on a holder that has not been
	 * saved.
	 */
	@Id
	@Column(name = "ID_COPYRIGHTHOLDER", unique = true, nullable = false)
	@SequenceGenerator(name = "CopyrightHolder_GEN", sequenceName = "CM_COPYRIGHT_HOLDER_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "CopyrightHolder_GEN")
	public Long getIdCopyrightHolder() {
		return idCopyrightHolder;
	}

	public void setIdCopyrightHolder(Long idCopyrightHolder) {
		this.idCopyrightHolder = idCopyrightHolder;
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

	@Column(name = "ADDRESS")
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	@Column(name = "AFFILIATION")
	public String getAffiliation() {
		return affiliation;
	}

	public void setAffiliation(String affiliation) {
		this.affiliation = affiliation;
	}

	@OneToMany(fetch = FetchType.LAZY, mappedBy = "copyrightHolder")
	public Set<Contract> getContracts() {
		return contracts;
	}

	public void setContracts(Set<Contract> contracts) {
		this.contracts = contracts;
	}

	/**
	 * Cascade ALL carries persist, merge and remove of the holder on to its contacts. Each contact
	 * still needs setCopyrightHolder for ID_COPYRIGHTHOLDER to be filled.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "copyrightHolder", cascade = CascadeType.ALL)
	public Set<CopyHolderContacts> getCopyHolderContacts() {
		return copyHolderContacts;
	}

	public void setCopyHolderContacts(Set<CopyHolderContacts> copyHolderContacts) {
		this.copyHolderContacts = copyHolderContacts;
	}

	/**
	 * No cascade here, so each document must be persisted on its own.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "copyrightHolder")
	public Set<CopyHolderDocuments> getCopyHolderDocuments() {
		return copyHolderDocuments;
	}

	public void setCopyHolderDocuments(Set<CopyHolderDocuments> copyHolderDocuments) {
		this.copyHolderDocuments = copyHolderDocuments;
	}

	/**
	 * This side writes ID_COPYRIGHTHOLDER on each value row, because the value's own mapping of
	 * that column is read-only. With orphanRemoval, a value row is deleted once it is dropped from
	 * the set.
	 */
	@OneToMany(fetch = FetchType.LAZY, cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumn(name = "ID_COPYRIGHTHOLDER")
	public Set<CustomLicFieldValue> getCopyHolderCustomLicFieldValues() {
		return copyHolderCustomLicFieldValues;
	}

	public void setCopyHolderCustomLicFieldValues(Set<CustomLicFieldValue> copyHolderCustomLicFieldValues) {
		this.copyHolderCustomLicFieldValues = copyHolderCustomLicFieldValues;
	}
}
