/*
 * Carries a site partner's contact over GWT RPC as three strings (first name, last name and
 * e-mail), with plain accessors and no checks, so any of them may be null.
 */
package com.ericsson.cms.sites.ui.client.entities;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * The contact person of a site partner.
 */
public class UIContact implements IsSerializable {

	private String firstName;
	private String lastName;
	private String email;

	/**
	 * GWT RPC needs this no-argument constructor to rebuild the object; the fields stay null until
	 * they are set.
	 */
	public UIContact() {
	}

	public UIContact(String firstName, String lastName, String email) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}


}
