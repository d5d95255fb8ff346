/*
 * Maps a CM_COPY_HOLDER_CONTACTS row, taking the contact columns from Contact and adding the
 * ID_COPYRIGHTHOLDER link.
 */
package com.ericsson.ejb;

import java.io.Serializable;
import javax.persistence.*;

/**
 * A contact of a CopyrightHolder; those with notify set get its e-mails.
 */
@Entity
@Table(name = "CM_COPY_HOLDER_CONTACTS")
public class CopyHolderContacts extends Contact implements Serializable {

	private static final long serialVersionUID = 1L;

	private CopyrightHolder copyrightHolder;

	public CopyHolderContacts() {
	}

	/**
	 * This is the owning side. A contact put in the holder's set is saved without
	 * ID_COPYRIGHTHOLDER unless this is also set.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_COPYRIGHTHOLDER")
	public CopyrightHolder getCopyrightHolder() {
		return copyrightHolder;
	}

	public void setCopyrightHolder(CopyrightHolder copyrightHolder) {
		this.copyrightHolder = copyrightHolder;
	}
}
