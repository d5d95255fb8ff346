/*
 * Maps a CM_DEAL_TYPE row: a single type label keyed by a sequence id. A lazy inverse set lists
 * the deals whose dealType points at it. Deal.setDealType writes the ID_DEAL_TYPE link; this set
 * does not.
 */
package com.ericsson.ejb;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import javax.persistence.*;

/**
 * A deal type of the configuration list.
 */
@Entity
@Table(name = "CM_DEAL_TYPE")
public class DealType implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long idType;
	private String type;
	private Set<Deal> deals = new HashSet<Deal>(0);

	public DealType() {
	}

	/**
	 * Yields an instance carrying only the id, with type null and an empty deal set.
	 */
	public DealType(Long idType) {
		this.idType = idType;
	}

	public DealType(String type) {
		this.type = type;
	}

	@Id
	@Column(name = "ID_TYPE", unique = true, nullable = false)
	@SequenceGenerator(name = "DealType_GEN", sequenceName = "CM_DEAL_TYPE_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "DealType_GEN")
	public Long getIdType() {
		return idType;
	}

	public void setIdType(Long idType) {
		this.idType = idType;
	}

	@Column(name = "TYPE")
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@OneToMany(fetch = FetchType.LAZY, mappedBy = "dealType")
	public Set<Deal> getDeals() {
		return deals;
	}

	public void setDeals(Set<Deal> deals) {
		this.deals = deals;
	}
}
