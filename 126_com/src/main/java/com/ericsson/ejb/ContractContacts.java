package com.ericsson.ejb;

import java.io.Serializable;
import javax.persistence.*;

/**
 * A contact of a Contract; those with notify set get its e-mails.
 */
@Entity
@Table(name = "CM_CONTRACT_CONTACTS")
public class ContractContacts extends Contact implements Serializable {

	private static final long serialVersionUID = 1L;

	private Contract contract;

	public ContractContacts() {
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_CONTRACT")
	public Contract getContract() {
		return contract;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}
}
