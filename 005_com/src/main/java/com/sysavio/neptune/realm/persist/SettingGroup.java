package com.sysavio.neptune.realm.persist;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

/**
 * Represents a named group of settings under which name-value pair settings will exist within the Neptune CMS.
 */
@Entity
@Table(name = "CMS_SETTING_GROUP",
       uniqueConstraints = {
           @UniqueConstraint(columnNames = {
               "GROUP_PATH"
            })
       })
@NamedQueries({
    // FindByParentPath lists the direct children of a group; passing the root's path returns the
    // top-level groups, while root itself has a null parent and is found only by FindByPath.
    @NamedQuery(
            name = "SettingGroup.FindByPath",
            query = "SELECT sg FROM SettingGroup sg WHERE sg.path = :path"),
    @NamedQuery(
            name = "SettingGroup.FindByParentPath",
            query = "SELECT sg FROM SettingGroup sg WHERE sg.parentPath = :path")            
})
public class SettingGroup {
	
    /** The unique identifier for this object within the data store. */
    @Id
    @Column(name = "SETTINGGROUPID")
    @SequenceGenerator(name = "SettingGroupID Sequence Generator",
                       sequenceName = "CMS_SETTING_GROUP_SEQ",
                       allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE,
                    generator = "SettingGroupID Sequence Generator")
    private Long id;

    /* the logical path name of this setting group */
    @Column(name = "GROUP_PATH", nullable = false)
    @Basic(optional = false)
    private String path;

    /* the path of the parent setting group or null if this is the root setting group */
    @Column(name = "PARENT_PATH", nullable = true)
    @Basic(optional = true)
    private String parentPath;
    
	public Long getId() {	
		return id;	
	}
	
	public void setId(Long id) {	
		this.id = id;	
	}
	
	public String getPath() {	
		return path;	
	}
	
	// GROUP_PATH is unique across the table, so two groups may not share a path even under
	// different parents.
	public void setPath(String path) {	
		this.path = path;	
	}
	
	public String getParentPath() {	
		return parentPath;	
	}
	
	// Stores the parent's path string, not a reference, so renaming a group's path does not update
	// the PARENT_PATH of its children.
	public void setParentPath(String path) {	
		this.parentPath = path;	
	}
}
