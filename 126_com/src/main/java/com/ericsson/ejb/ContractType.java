/*
 * Maps one CM_CONTRACT_TYPE row to a JPA entity. Its state is read and written through the getters
 * and setters, because the @Id sits on a getter. Its contracts set is the inverse side of the
 * Contract-to-type link, so the set mirrors rows but writes nothing.
 */
package com.ericsson.ejb;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import javax.persistence.*;

/**
 * A contract type of the configuration list.
 */
@Entity
@Table(name = "CM_CONTRACT_TYPE")
public class ContractType implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long idType;
	private String type;
	private Set<Contract> contracts = new HashSet<Contract>(0);

	public ContractType() {
	}

	public ContractType(Long idType) {
		this.idType = idType;
	}

	public ContractType(String type) {
		this.type = type;
	}

	/**
	 * The id stays null until persist draws the next CM_CONTRACT_TYPE_SEQ value. With
	 * allocationSize 1, every insert makes one sequence call.
	 */
	@Id
	@Column(name = "ID_TYPE", unique = true, nullable = false)
	@SequenceGenerator(name = "ContractType_GEN", sequenceName = "CM_CONTRACT_TYPE_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ContractType_GEN")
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

	@OneToMany(fetch = FetchType.LAZY, mappedBy = "contractType")
	public Set<Contract> getContracts() {
		return contracts;
	}

	public void setContracts(Set<Contract> contracts) {
		this.contracts = contracts;
	}
}
