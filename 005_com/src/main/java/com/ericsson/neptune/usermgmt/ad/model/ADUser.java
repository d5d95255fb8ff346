/*
 * Holds a directory user as plain mutable properties; nothing is validated or derived. toString
 * shows only the user name, e.g. "ADUser[u1]", which keeps the other fields out of logs.
 */
package com.ericsson.neptune.usermgmt.ad.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * A user read from Active Directory / LDAP, with the names of the roles (groups) it belongs to.
 */
public class ADUser implements Serializable {
	/**
	 * Fixed at 1, so Java serialization still accepts users written before compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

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
	 * Starts empty, so getRoles returns null only after setRoles(null). The getter returns the
	 * live set, so adding a role name to it changes this user.
	 */
	private Set<String> roles = new HashSet<String>();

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

	public Set<String> getRoles() {
		return roles;
	}

	public void setRoles(Set<String> roles) {
		this.roles = roles;
	}

	@Override
	public String toString() {
		return "ADUser[" + userName + "]";
	}
}
