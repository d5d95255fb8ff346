package com.sysavio.neptune.realm.persist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.hibernate.annotations.Cascade;

/**
 * Module, unique by both name and display name. A null componentId marks an internal module (see
 * Module.FindAllInternal).
 */
@Entity
@Table(name="CMS_MODULE", uniqueConstraints = {
		@UniqueConstraint(columnNames = {"MODULENAME"}),
		@UniqueConstraint(columnNames = {"DISPLAYNAME"})
	}
	)
	@NamedQueries({
		@NamedQuery(name="Module.FindByName", query="SELECT module FROM Module module WHERE module.name = :name"),
		@NamedQuery(name="Module.FindAll", query="SELECT module FROM Module module"),
		@NamedQuery(name="Module.FindAllOrderByDisplayName", query="SELECT module FROM Module module ORDER BY module.displayName"),
		@NamedQuery(name="Module.FindAllByComponentId", query="SELECT module FROM Module module WHERE module.componentId = :componentId"),
		@NamedQuery(name="Module.FindAllInternal", query="SELECT module FROM Module module WHERE module.componentId is null")
	})
public class Module implements Serializable {
	private static final long serialVersionUID = -7960347958825347186L;
	private Long id;
	private String name;
	private String displayName;
	private String displayKey;
	private Long componentId;
	private String providerClassName;
	private List<Permission> permissions;
	
	// A null permission list becomes an empty list, so permissions is never null after
	// construction.
	public Module() {
		this(null, null,null);
	}
	public Module(String name, String displayName, Long componentId) {
		this(name, displayName, componentId, null);
	}
	public Module(String name, String displayName, Long componentId, List<Permission> permissions) {
		setName(name);
		setDisplayName(displayName);
		setComponentId(componentId);
		setPermissionList(permissions);
	}

	@Id
	@Column(name="MODULEID")
	@SequenceGenerator(name="ModuleID Sequence Generator", sequenceName="CMS_MODULE_SEQ", allocationSize=1)
	@GeneratedValue(strategy=GenerationType.SEQUENCE, generator="ModuleID Sequence Generator")
	public Long getId() {
		return id;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	@Column(name="MODULENAME",nullable=false, unique=true)
	@Basic(optional=false)
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	@Column(name="DISPLAYNAME", unique=true, nullable=false)
	@Basic(optional=false)
	public String getDisplayName() {
		return displayName;
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	@Column(name="COMPONENTID",nullable=true, unique=false)
	@Basic(optional=true)
	public Long getComponentId() {
		return componentId;
	}
	
	public void setComponentId(Long componentId) {
		this.componentId = componentId;
	}
	
	/**
	 * Defines a key used for looking up a display name for this Module.
	 * ie: The returned value is used to lookup an entry in a resource bundle used to provide a more friendly
	 * display name for this module.
	 */
	@Transient
	public String getDisplayKey() {
		return displayKey;
	}
	
	public void setDisplayKey(String displayKey) {
		this.displayKey = displayKey;
	}
	
	@Transient
	public String getProviderClassName() {
		return providerClassName;
	}

	public void setProviderClassName(String providerClassName) {
		this.providerClassName = providerClassName;
	}
	/**
	 * @return a list with the permissions for this module.
	 */
	@OneToMany(cascade={CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REMOVE},mappedBy="module")
	@Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
	@OrderBy("order")
	protected List<Permission> getPermissionList() {
		return permissions;
	}

	/**
	 *	Sets the permissions list according to the parameter, if the parameter is null an empty list is created.
	 *  For general usage use {@link #addPermission(Permission, int)}
	 * @param permissions The new list of permission values.
	 */
	protected void setPermissionList(List<Permission> permissions) {
		if (permissions==null)
			permissions=new ArrayList<Permission>();

		this.permissions = permissions;
	}
	
	/**
	 * @return the list of permissions attached to this {@link Module}.
	 */
	@Transient
	public List<Permission> getPermissions() {
		return new ArrayList<Permission>(permissions);
	}

	/**
	 * Adds a permission to this module.
	 * @param permission The permission to be added
	 */
	public void addPermission(Permission permission){
		addPermission(permission, permissions.size());
	}
	/**
	 * Adds a permission to this module. The permission is always appended at the end of the list.
	 * @param permission The permission to be added
	 * @param order The requested order of this permission, must be between zero and the number of permissions.
	 * @throws {@link IllegalArgumentException} in case the order number is less than zero or greater than the 'number of permissions' size.     
	 */
	public void addPermission(Permission permission, int order) {

		// Validate order between zero and the number of permissions.
		int permissionCount = permissions.size() ;
		if ((order<0) || (order>permissionCount)) {
			String msg = "The permission order must a number between 0 and the number of permissions(" + permissionCount + "), invalid value: " + order + " specified.";
			throw new IllegalArgumentException(msg) ;
		}

		// For now, the position cannot be specified.
		order =permissions.size() ;		
		
		// Sets the back-reference because Permission owns the MODULEID column.
		permission.setModule(this);
		permissions.add(permission);
	
		// Update the permission order.
		updatePermissionOrder() ;
	}

	/**
	 * Removes a permission from this module.
	 * @param permission The permission to be removed.
	 * @return the permission removed or null if this module doesn't have the specified permission.
	 */
	public Permission removePermission(Permission permission) {
		Permission internalPermission = null ;
		
		// indexOf relies on Permission.equals, so an unsaved permission matches only the same
		// instance.
		int index = permissions.indexOf(permission) ;
		if (index!=-1) {
			internalPermission = permissions.remove(index) ;
			// Clears the module link and resets order to -1, the unattached value. The remaining
			// permissions are then renumbered so there are no gaps.
			internalPermission.setModule(null);
			internalPermission.setOrder(-1) ;
			updatePermissionOrder() ;
		}

		return internalPermission ;
	}

	/**
	 * Remove all the {@link Permission} associated with this module.
	 */
	public void removeAllPermissions() {
		// Clears the links before emptying the list. With DELETE_ORPHAN, the removed permissions
		// are deleted when the module is flushed.
		for (Permission permission : permissions) {
			permission.setModule(null);
			permission.setOrder(-1) ;
		}
		permissions.clear();
	}

	/**
	 * Updates permission order for the internal list of permissions that are 
	 * attached to this module.
	 */
	protected void updatePermissionOrder() {
		for (int index =0; index<permissions.size() ; index++) {
			Permission permission = permissions.get(index);
			permission.setOrder(index) ;
		}
	
	}

	// Same id-based hashing as Component, with different constants. The hash changes when the id
	// is assigned.
	@Override
	public int hashCode() {
		if (getId()!=null) 
			return (getId().hashCode()*7)+29 ;
		else 
			return super.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
	    if (this == obj) {
	        return true;
	    }
	    if (!(obj instanceof Module)) {
	        return false;
	    }
	    Module other = (Module)obj;
	    return (getId()!=null) && getId().equals(other.getId());
	}

}
