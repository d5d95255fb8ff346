/*
 * Carries a user read from JSON by Jackson through the setters, skipping any field the class does
 * not declare. It has no behaviour: each getter returns the stored value. An absent field leaves
 * null, or 0 for id, or the initial empty role set.
 */
package com.ericsson.neptune.security;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A user as the Neptune users web service returns it ("usersAndRoles"), with the names of its roles.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User implements Serializable {
	/**
	 * Fixed at 1, so Java serialization still accepts users written before compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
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
	 * Starts empty so that a user without roles still has a set to read. getRoleSets returns this
	 * same set, so changing it changes the user. setRoleSets, including one called with a JSON
	 * null, replaces the set.
	 */
	private Set<String> roleSets = new HashSet<String>();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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

	public Set<String> getRoleSets() {
		return roleSets;
	}

	public void setRoleSets(Set<String> roleSets) {
		this.roleSets = roleSets;
	}
}
