/*
 * Maps one CMS_USER row and, through the CMS_USERROLES join table, the user's roles. Identity
 * rests on the generated id: getUserKey wraps it, and equals, hashCode and toString all go through
 * that key, so two instances with the same id are equal while a user not yet persisted equals only
 * itself. The named queries look users up by name, fetching the roles in the same query, by
 * external key, and as the set of externally authenticated users.
 */
package com.sysavio.neptune.realm.persist;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.hibernate.annotations.Type;

/**
 * A CMS user, unique by USERNAME, with its roles (CMS_USERROLES). An externally authenticated user comes
 * from a directory and is identified there by its external key.
 */
@Entity
@Table(name = "CMS_USER", uniqueConstraints = { @UniqueConstraint(columnNames = {"USERNAME"}) })
@NamedQueries({
	// FindByName uses LEFT JOIN FETCH, so a user with no roles is still found and the roles it
	// returns are already loaded.
	@NamedQuery(name = "User.FindAll", query = "SELECT u FROM User u"),
	@NamedQuery(name = "User.FindByName", query = "SELECT u FROM User u LEFT JOIN FETCH u.roles WHERE u.userName = :userName"),
	@NamedQuery(name = "User.FindByExternalKey", query = "SELECT u FROM User u WHERE u.externalKey = :externalKey"),
	@NamedQuery(name = "User.FindExternal", query = "SELECT u FROM User u WHERE u.externallyAuthenticated = true")
})
public class User implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long id;
	private String externalKey;
	private String password;
	private Date passwordModifiedDate;
	private boolean active;
	private boolean hidden;
	private boolean externallyAuthenticated;
	private Date syncDate;
	private String userName;
	private String firstName;
	private String lastName;
	private String email;
	private String phone;
	private String extension;
	private String employeeId;
	private String department;
	private String location;
	// Starts as an empty set, and setRoles never stores null, so getRoles can be iterated without
	// a null check.
	private Set<Role> roles = new HashSet<Role>();

	// allocationSize 1 draws one sequence value per insert, so the CMS_USER_SEQ sequence must step
	// by 1.
	@Id
	@Column(name="USERID")
	@SequenceGenerator(name="UserID Sequence Generator", sequenceName="CMS_USER_SEQ", allocationSize=1)
	@GeneratedValue(strategy=GenerationType.SEQUENCE, generator="UserID Sequence Generator")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	// Transient so it is not mapped as a column; a new key is built from id on each call and is
	// unassigned while id is null.
	@Transient
	public UserKey getUserKey() {
		return new UserKey(id);
	}

	// The value that FindByExternalKey matches against.
	@Column(name="EXTERNALKEY")
	public String getExternalKey() {
		return externalKey;
	}

	public void setExternalKey(String externalKey) {
		this.externalKey = externalKey;
	}

	@Column(name="PASSWORD")
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	// TIMESTAMP keeps both the date and the time of the last password change.
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name="PASSWORDMODIFIEDDATE")
	public Date getPasswordModifiedDate() {
		return passwordModifiedDate;
	}

	public void setPasswordModifiedDate(Date passwordModifiedDate) {
		this.passwordModifiedDate = passwordModifiedDate;
	}

	// NumericBooleanType stores the flag as 0 or 1 in a numeric column; the same applies to HIDDEN
	// and EXTERNALLYAUTHENTICATED.
	@Column(name="ACTIVE", nullable=false)
	@Type(type="org.hibernate.type.NumericBooleanType")
	@Basic(optional=false)
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	@Column(name="HIDDEN", nullable=false)
	@Type(type="org.hibernate.type.NumericBooleanType")
	@Basic(optional=false)
	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	// FindExternal selects users by this flag.
	@Column(name="EXTERNALLYAUTHENTICATED", nullable=false)
	@Type(type="org.hibernate.type.NumericBooleanType")
	@Basic(optional=false)
	public boolean isExternallyAuthenticated() {
		return externallyAuthenticated;
	}

	public void setExternallyAuthenticated(boolean externallyAuthenticated) {
		this.externallyAuthenticated = externallyAuthenticated;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name="SYNCDATE")
	public Date getSyncDate() {
		return syncDate;
	}

	public void setSyncDate(Date syncDate) {
		this.syncDate = syncDate;
	}

	// Unique both here and in the table constraint; this is the value FindByName looks up.
	@Column(name="USERNAME", unique=true, nullable=false)
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Column(name="FIRSTNAME")
	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	@Column(name="LASTNAME")
	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	@Column(name="EMAIL")
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Column(name="PHONE")
	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	@Column(name="EXTENSION")
	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	@Column(name="EMPLOYEEID")
	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	@Column(name="DEPARTMENT")
	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	@Column(name="LOCATION")
	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	// The user side owns the CMS_USERROLES join rows, so changing this set and saving the user
	// adds or removes them.
	@ManyToMany
	@JoinTable(
		name="CMS_USERROLES",
		joinColumns={@JoinColumn(name="USERID", nullable=false)},
		inverseJoinColumns={@JoinColumn(name="ROLEID", nullable=false)})
	public Set<Role> getRoles() {
		return roles;
	}

	public void setRoles(Set<Role> roles) {
		// A null argument becomes a new empty set, keeping roles non-null.
		this.roles = roles == null ? new HashSet<Role>() : roles;
	}

	@Override
	public int hashCode() {
		// With id 5 the hash is Long.valueOf(5).hashCode() * 7 + 131 = 5 * 7 + 131 = 166. Without
		// an id it falls back to the identity hash, which matches equals, under which an unsaved
		// user equals only itself.
		UserKey key = getUserKey();
		return key.isAssigned() ? (key.hashCode() * 7) + 131 : super.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof User)) {
			return false;
		}
		// Compares keys. UserKey.equals is false whenever this id is null, so two unsaved users
		// differ even if every other field matches, while a non-null id equals only the same id.
		return getUserKey().equals(((User) obj).getUserKey());
	}

	@Override
	public String toString() {
		// A user with id 5 and user name admin prints as UserKey[5] 'admin'; an unsaved user shows
		// UserKey[null] before its name.
		return getUserKey() + " '" + userName + "'";
	}
}
