package com.ericsson.cms.contractmgmt.client.tab.contacts;

import com.ericsson.cms.contractmgmt.client.model.UiContact;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

/**
 * Table record wrapping a contact; its key is the contact's key.
 */
public class UiContactRecord implements Record<Long> {

	private UiContact contact;

	public UiContactRecord() {
	}

	public UiContactRecord(UiContact contact) {
		super();
		this.contact = contact;
	}

	/**
	 * Gets the unique key of the wrapped contact.
	 * 
	 * @return {@link Long} containing the key
	 */
	@Override
	public Long getKey() {
		// Throws if the record was created with the no-argument constructor and no contact was
		// set.
		return contact.getKey();
	}

	public UiContact getContact() {
		return contact;
	}

	public void setContact(UiContact contact) {
		this.contact = contact;
	}

}
