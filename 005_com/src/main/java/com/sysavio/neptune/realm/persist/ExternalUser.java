/*
 * Carries one directory user's attributes between the directory lookup and the portal, with no
 * persistence mapping of its own. The external key is the only value a constructor takes; every
 * other attribute is set afterwards and may stay null. The field name constants are spelled
 * exactly like the properties here, so code that sorts or maps by field name can refer to them
 * instead of literal strings.
 */
package com.sysavio.neptune.realm.persist;

import java.io.Serializable;

/**
 * A user as an external directory (LDAP / Active Directory) holds it, identified by its external key
 * (the entry's DN). The *_FIELD_NAME constants name the fields for sorting and attribute mapping.
 */
public class ExternalUser implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Each constant equals the name of its matching property; USERNAME_FIELD_NAME is userName, as
	 * in getUserName.
	 */
	public static final String USERNAME_FIELD_NAME = "userName";
	public static final String FIRSTNAME_FIELD_NAME = "firstName";
	public static final String LASTNAME_FIELD_NAME = "lastName";
	public static final String EMAIL_FIELD_NAME = "email";
	public static final String PHONE_FIELD_NAME = "phone";
	public static final String EXTENSION_FIELD_NAME = "extension";
	public static final String EMPLOYEEID_FIELD_NAME = "employeeId";
	public static final String DEPARTMENT_FIELD_NAME = "department";
	public static final String LOCATION_FIELD_NAME = "location";

	/**
	 * Set by the one-argument constructor or by setExternalKey, and read by both getExternalKey
	 * and getKey.
	 */
	private String externalKey;
	private String userName;
	private String firstName;
	private String lastName;
	private String email;
	private String phone;
	private String extension;
	private String employeeId;
	private String department;
	private String location;

	/**
	 * Leaves every field null, the external key included.
	 */
	public ExternalUser() {
	}

	public ExternalUser(String externalKey) {
		this.externalKey = externalKey;
	}

	public String getExternalKey() {
		return externalKey;
	}

	public void setExternalKey(String externalKey) {
		this.externalKey = externalKey;
	}

	/**
	 * @return the external key (the directory entry's DN)
	 */
	public String getKey() {
		// Reads the same field as getExternalKey, so the two getters always return the same value.
		return externalKey;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	@Override
	public String toString() {
		// Shows only the user name and external key; a user built with the no-argument constructor
		// prints as ExternalUser[null, null].
		return "ExternalUser[" + userName + ", " + externalKey + "]";
	}
}
