package com.sysavio.neptune.realm.persist;

import java.util.Date;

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

/**
 * Represents a named setting value within the Neptune CMS.
 * <p/>
 * Note that a setting value belongs to a setting group.
 */
@Entity
@Table(name = "CMS_SETTING",
       uniqueConstraints = {
           @UniqueConstraint(columnNames = {
               "SETTING_NAME",
               "CMS_SETTING_GROUP_ID"
           })
       })
@NamedQueries({
    // Both queries match on the group's path rather than its id, so callers look settings up by
    // the textual group path; FindByName returns at most one row because name and group together
    // are unique.
    @NamedQuery(
            name = "Setting.FindAllByGroup",
            query = "SELECT setting FROM Setting setting WHERE setting.group.path = :path"),
    @NamedQuery(
            name = "Setting.FindByName",
            query = "SELECT setting FROM Setting setting WHERE setting.group.path = :path and setting.name = :name"),            
})
public class Setting {

    /** The unique identifier for this object within the data store. */
    @Id
    @Column(name = "SETTINGID")
    @SequenceGenerator(name = "SettingID Sequence Generator",
    				   sequenceName = "CMS_SETTING_SEQ",
                       allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE,
                    generator = "SettingID Sequence Generator")
    private Long id;

    /* the logical name of this setting */
    @Column(name = "SETTING_NAME", nullable = false)
    @Basic(optional = false)
    private String name;
    
    /* the value of this setting */
    @Column(name = "SETTING_VALUE", nullable = true)
    private String value;

    /* the setting group to which this setting applies */
    @ManyToOne
    @JoinColumn(name = "CMS_SETTING_GROUP_ID")
    private SettingGroup group;

    /** The date that this entity was created in the Neptune CMS. */
    @Column(name = "CREATEDATE", nullable = false)
    @Basic(optional = false)
    private Date createDate;

    /** The date that this entity was last updated. */
    @Column(name = "UPDATEDATE", nullable = false)
    @Basic(optional = false)
    private Date updateDate;
    
	// Assigned from CMS_SETTING_SEQ on persist; allocationSize 1 means each insert takes the next
	// sequence value with no cached block.
	public Long getId() {	
		return id;	
	}
	
	public void setId(Long id) {	
		this.id = id;	
	}

	public String getName() {	
		return name;	
	}
	
	public void setName(String name) {	
		this.name = name;	
	}
	
	public String getValue() {	
		return value;	
	}
	
	// A null value is allowed here and stored as NULL, unlike name and the two dates, which must
	// be set before the entity is flushed.
	public void setValue(String value) {	
		this.value = value;	
	}
	
	public SettingGroup getGroup() {	
		return group;	
	}
	
	// The join column is nullable, so a setting with no group can be stored, but the named queries
	// will never find it since they filter on group.path.
	public void setGroup(SettingGroup group) {	
		this.group = group;	
	}
	
	public Date getCreateDate() {	
		return createDate;	
	}
	
	public void setCreateDate(Date createDate) {	
		this.createDate = createDate;	
	}
	
	public Date getUpdateDate() {	
		return updateDate;	
	}
	
	public void setUpdateDate(Date updateDate) {	
		this.updateDate = updateDate;	
	}
}
