/*
 * JPA entity for CMS_PERMISSION: a named permission owned by one Module, with a display name and a
 * position number within that module. Module.addPermission and removePermission set the module
 * link and call the protected setOrder, so the owning module keeps the order numbers. Name and
 * display name are each unique within a module, and equality rests on the id from
 * CMS_PERMISSION_SEQ.
 */
package com.sysavio.neptune.realm.persist;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

@Entity
@Table(name="CMS_PERMISSION",  uniqueConstraints = {
@UniqueConstraint(columnNames={"MODULEID","PERMISSIONNAME"}),
@UniqueConstraint(columnNames={"MODULEID","DISPLAYNAME"})
}
)
@NamedQueries({
	// FindByName joins module name, an underscore and permission name, matches the result against
	// the :fullpermission collection and returns ids only; for example, module users with
	// permission edit matches users_edit.
	@NamedQuery(name="Permission.FindAll", query="SELECT permission FROM Permission permission"),
	@NamedQuery(name="Permission.FindByName", query="SELECT permission.id FROM Permission permission where (permission.module.name ||'_' || permission.name) in (:fullpermission)")
})
public class Permission implements Serializable {
	private static final long serialVersionUID = -8478891288123760588L;
	private Long id;
	private String name;
	private String displayName;
	private Module module;
	// -1 means not attached; Module sets the list index on add and resets it to -1 on removal.
	private int order = -1 ;

	
	public Permission() {
		this(null,null);
	}
	public Permission(String name, String displayName) {
		setName(name);
		setDisplayName(displayName);
	}
	@Id
	@Column(name="PERMISSIONID")
	@SequenceGenerator(name="PermissionID Sequence Generator", sequenceName="CMS_PERMISSION_SEQ", allocationSize=1)
	@GeneratedValue(strategy=GenerationType.SEQUENCE, generator="PermissionID Sequence Generator")
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}

	@Column(name="PERMISSIONNAME",nullable=true)
	@Basic(optional=false)
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	@Basic(optional=false)
	@Column(name="DISPLAYNAME",nullable=false)
	public String getDisplayName() {
		return displayName;
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	@Basic(optional=false)
	@Column(name="ORDERNUMBER",nullable=false)
	public int getOrder() {
		return order;
	}

	// Protected, so only this package or subclasses, such as Module when it renumbers, can change
	// the position.
	protected void setOrder(int order) {
		this.order = order;
	}

	// Both optional=false and the non-null join column mean a permission cannot be persisted
	// without a module.
	@ManyToOne(optional=false)
	@JoinColumn(name="MODULEID", referencedColumnName="MODULEID", nullable=false)
	public Module getModule() {
		return module;
	}
	
	public void setModule(Module module) {
		this.module = module;
	}

	@Override
	public int hashCode() {
		// Id 4 gives 4*5+29 = 49; an unsaved instance falls back to the identity hash, so
		// Module.removePermission's indexOf finds it only when given that same instance.
		if (getId()!=null) 
			return (getId().hashCode()*5)+29 ;
		else 
			return super.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
	    if (this == obj) {
	        return true;
	    }
	    if (!(obj instanceof Permission)) {
	        return false;
	    }
	    Permission other = (Permission)obj;
	    return (getId()!=null) && getId().equals(other.getId());
	}
}
