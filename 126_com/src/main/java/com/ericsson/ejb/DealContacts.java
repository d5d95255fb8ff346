package com.ericsson.ejb;

import java.io.Serializable;
import javax.persistence.*;

/**
 * A contact of a Deal; those with notify set get its e-mails.
 */
@Entity
@Table(name = "CM_DEAL_CONTACTS")
public class DealContacts extends Contact implements Serializable {

	private static final long serialVersionUID = 1L;

	private Deal deal;

	public DealContacts() {
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_DEAL")
	public Deal getDeal() {
		return deal;
	}

	public void setDeal(Deal deal) {
		this.deal = deal;
	}
}
