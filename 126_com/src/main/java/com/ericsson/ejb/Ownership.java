/*
 * Maps one row of CM_OWNERSHIP: a sequence-generated id, the ownership text, and the
 * distribution-management rows pointing at it, with column access through the getters.
 */
package com.ericsson.ejb;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import javax.persistence.*;

/**
 * An ownership of the distribution list.
 */
@Entity
@Table(name = "CM_OWNERSHIP")
public class Ownership implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long idOwnership;
	private String ownership;
	private Set<DistributionManagement> distributionManagements = new HashSet<DistributionManagement>(0);

	public Ownership() {
	}

	public Ownership(Long idOwnership) {
		this.idOwnership = idOwnership;
	}

	/**
	 * Builds an unsaved instance with only the text; the id stays null until persisting assigns
	 * one from CM_OWNERSHIP_SEQ.
	 */
	public Ownership(String ownership) {
		this.ownership = ownership;
	}

	@Id
	@Column(name = "ID_OWNERSHIP", unique = true, nullable = false)
	@SequenceGenerator(name = "Ownership_GEN", sequenceName = "CM_OWNERSHIP_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "Ownership_GEN")
	public Long getIdOwnership() {
		return idOwnership;
	}

	public void setIdOwnership(Long idOwnership) {
		this.idOwnership = idOwnership;
	}

	@Column(name = "OWNERSHIP")
	public String getOwnership() {
		return ownership;
	}

	public void setOwnership(String ownership) {
		this.ownership = ownership;
	}

	/**
	 * Inverse side of the link: the ownership property of DistributionManagement holds the foreign
	 * key, so only changes made there reach the database; this set is read from those rows.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "ownership")
	public Set<DistributionManagement> getDistributionManagements() {
		return distributionManagements;
	}

	public void setDistributionManagements(Set<DistributionManagement> distributionManagements) {
		this.distributionManagements = distributionManagements;
	}
}
