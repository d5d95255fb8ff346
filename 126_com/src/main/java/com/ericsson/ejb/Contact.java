/*
 * Declares the identifier and columns that every contact entity inherits. As a mapped superclass
 * it has no table of its own, and each subclass maps these columns into its own table. Every
 * subclass draws ids from the one CM_CONTACTS_SEQ sequence, so contact ids do not repeat across
 * those tables as long as only the sequence assigns them.
 */
package com.ericsson.ejb;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.SequenceGenerator;

import org.hibernate.annotations.Type;

/**
 * The person fields shared by the contacts of copyright holders, contracts and deals; a contact
 * with notify set gets the e-mails about its owner.
 */
@MappedSuperclass
public abstract class Contact implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long idContact;
	private String name;
	private String email;
	private String work;
	private String office;
	private String mobile;
	private Boolean notify;

	/**
	 * Annotations on the getter give this class and its subclasses property access, so Hibernate
	 * reads and writes through these accessors instead of the fields.
	 */
	@Id
	@Column(name = "ID_CONTACT", unique = true, nullable = false)
	@SequenceGenerator(name = "CM_CONTACTS_GEN", sequenceName = "CM_CONTACTS_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "CM_CONTACTS_GEN")
	public Long getIdContact() {
		return idContact;
	}

	public void setIdContact(Long idContact) {
		this.idContact = idContact;
	}

	/**
	 * Name, email and the three phone fields are free text here, with no length or format check.
	 */
	@Column(name = "NAME")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "EMAIL")
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Column(name = "WORK")
	public String getWork() {
		return work;
	}

	public void setWork(String work) {
		this.work = work;
	}

	@Column(name = "OFFICE")
	public String getOffice() {
		return office;
	}

	public void setOffice(String office) {
		this.office = office;
	}

	@Column(name = "MOBILE")
	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/** Stored as 'Y'/'N', as the expiry e-mail queries read it. */
	@Type(type = "yes_no")
	@Column(name = "NOTIFY", length = 1)
	public Boolean getNotify() {
		return notify;
	}

	public void setNotify(Boolean notify) {
		this.notify = notify;
	}
}
