/*
 * Plain serializable bean for a partner's contact person: first name, last name and email, with a
 * Long id that stays null until set.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;

/**
 * The contact person of a partner.
 */
public class PartnerContact implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String firstName;
	private String lastName;
	/**
	 * Stored as given, with no format check.
	 */
	private String email;
	/**
	 * Holds the owning Partner object itself rather than its id.
	 */
	private Partner partner;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public Partner getPartner() {
		return partner;
	}

	public void setPartner(Partner partner) {
		this.partner = partner;
	}
}
