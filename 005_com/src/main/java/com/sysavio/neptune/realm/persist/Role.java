package com.sysavio.neptune.realm.persist;

import java.io.Serializable;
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
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.hibernate.annotations.Formula;
import org.hibernate.annotations.Type;

/**
 * Role, unique by ROLE_NAME. FindByPermissionId joins across the role's permission set.
 */
@Entity
@Table(name = "CMS_ROLE", uniqueConstraints = { @UniqueConstraint(columnNames = {"ROLE_NAME"}) })
@NamedQueries({
	@NamedQuery(name = "Role.FindAll",
			query = "SELECT target FROM Role target"),
	@NamedQuery(name = "Role.FindByName",
			query = "SELECT role FROM Role role WHERE role.name = :roleName"),
	@NamedQuery(name = "Role.FindByPermissionId",
			query = "SELECT role FROM Role role, IN(role.permissions) permission WHERE permission.id = :permissionId"),
	@NamedQuery(name = "Role.FindAllIdsByNames",
			query = "SELECT role.name,role.id FROM Role role WHERE role.name in (:roleNames)")
})
public class Role implements Serializable {
	private static final long serialVersionUID = -5280419703149451624L;

	// Roles field names.
	public static String ID_FIELD_NAME = "id" ;
	public static String NAME_FIELD_NAME = "name" ;
	public static String DESCRIPTION_FIELD_NAME = "description" ;


	private Long id;
	private String name;
	private String description;
	private boolean hidden;
	private Integer userCount;
	private Set<Permission> permissions;
	private Set<Permission> inheritedPermissions;

	public Role() {
		this(null,null, null);
	}
	
	public Role(String name, String description) {
		this(name,description, null);
	}
	
	// Both permission sets start non-null. Inherited permissions always start empty and are never
	// persisted.
	public Role(String name, String description, Set<Permission> permissions) {
		setName(name);
		setDescription(description);
		setPermissions(permissions);
		setInheritedPermissions(null);
	}

	@Id
	@Column(name="ROLEID")
	@SequenceGenerator(name="RoleID Sequence Generator", sequenceName="CMS_ROLE_SEQ", allocationSize=1)
	@GeneratedValue(strategy=GenerationType.SEQUENCE, generator="RoleID Sequence Generator")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @deprecated Roles can be uniquely identified by their internally assigned id, use
	 * {@link #getRoleKey()} instead.
	 *
	 * @return null
	 */
	@Deprecated
	@Transient
	public String getExternalKey() {
		return null;
	}

	/**
	 * @deprecated Roles can be uniquely identified by their internally assigned id, do not use this method.
	 * @param externalKey ignored.
	 */
	@Deprecated
	public void setExternalKey(String externalKey) {
		// Do nothing
	}

	/**
	 * Retrieves the RoleKey assigned to this role.
	 * @see RoleKey
	 *
	 * @return the roleKey.
	 */
	@Transient
	public RoleKey getRoleKey() {
		return new RoleKey(id);
	}

	@Column(name="ROLE_NAME", unique=true, nullable=false)
	@Basic(optional=false)
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name="DESCRIPTION")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	// Stored as a number through NumericBooleanType rather than as a boolean column.
	@Column(name="HIDDEN", nullable=false)
	@Type(type="org.hibernate.type.NumericBooleanType")
	@Basic(optional=false)
	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * @return the number of users currently assigned to this role.
	 */
	@Formula("(SELECT COUNT(1) FROM CMS_USERROLES userRole WHERE userRole.ROLEID = ROLEID)")
	public Integer getUserCount() {
		return userCount;
	}

	public void setUserCount(Integer userCount)  {
		this.userCount = userCount ;
	}

	/**
	 * @return a set with the permissions for this role.
	 */
	@ManyToMany
	@JoinTable(
		name="CMS_ROLEPERMISSIONS",
		joinColumns={@JoinColumn(name="ROLEID", nullable=false)},
		inverseJoinColumns={@JoinColumn(name="PERMISSIONID", nullable=false)})
	public Set<Permission> getPermissions() {
		return permissions;
	}

	/**
	 *	Sets the permissions set according to the parameter, if the parameter is null an empty set is created.
	 * @param permissions The new set of permissions for this role.
	 */
	public void setPermissions(Set<Permission> permissions) {
		if (permissions==null) {
			permissions=new HashSet<Permission>();
		}
		this.permissions = permissions;
	}

	@Transient
	public Set<Permission> getInheritedPermissions() {
		return inheritedPermissions;
	}

	/**
	 *	Sets the inherited permissions set according to the parameter, if the parameter is null an empty set is created.
	 *
	 * @param permissions The new set of inherited permissions for this role.
	 */
	public void setInheritedPermissions(Set<Permission> permissions) {
		if (permissions==null) {
			permissions=new HashSet<Permission>();
		}
		this.inheritedPermissions = permissions;
	}

	@Override
	public int hashCode() {
		// Uses the key's hash only when isAssigned() holds. Otherwise it falls back to identity
		// hashing, so the hash changes after the id is set.
		RoleKey key = getRoleKey() ;
		return key.isAssigned()? (key.hashCode() * 3) + 233 : super.hashCode() ;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		else if (!(obj instanceof Role)) {
			return false;
		}

		Role other = (Role)obj;
		RoleKey key = getRoleKey() ;
		// getRoleKey never returns null, so the null check always passes. Equality depends
		// entirely on RoleKey.equals.
		return (key!=null) && key.equals(other.getRoleKey()) ;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder()
			.append(getRoleKey().toString())
			.append(" '")
			.append(getName())
			.append("'") ;

		return builder.toString() ;
	}

}
