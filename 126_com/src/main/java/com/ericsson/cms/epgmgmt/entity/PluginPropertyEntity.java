/*
 * Maps the PLUGIN_PROPERTY table to a named setting belonging to one EpgFormat, with a value, an
 * optional default value and an active flag. Each property points to its format through formatId,
 * which is the owning side of EpgFormat.pluginProperties, and the byFormatId query fetches the
 * properties of one format by that format's id.
 */
package com.ericsson.cms.epgmgmt.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * JPA representation of a PluginProperty.  Maps directly to the 
 * PLUGIN_PROPERTY table.
 */
@Entity
@Table(name="PLUGIN_PROPERTY")
@SequenceGenerator(name="pluginPropertyIdGen", sequenceName="PLUGIN_PROPERTY_SEQ")
@NamedQueries({
	@NamedQuery(name="PluginProperty.byFormatId", query="SELECT p FROM PluginPropertyEntity p LEFT JOIN p.formatId ef where ef.id = :FORMAT_ID")
})
public class PluginPropertyEntity extends BaseEntity {

	private static final long serialVersionUID = -4391730864112210662L;

	@Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator="pluginPropertyIdGen")
    private long id;
	
	// Owns the FORMAT_ID foreign key; it must be set before flush because the column is non-null,
	// and EAGER loading brings the format, which in turn eagerly loads its properties.
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name="FORMAT_ID", nullable=false)
	private EpgFormat formatId;
	
    @Column(name="PROPERTY_NAME", nullable=false)
    private String propertyName;
    
    @Column(name="PROPERTY_VALUE", nullable=true)
    private String propertyValue;
    
    @Column(name="PROPERTY_DEFAULT_VALUE", nullable=true)
    private String propertyDefaultValue;
	   
    @Column(name="IS_ACTIVE", nullable=false)
    private boolean isActive;

	// No-argument constructor needed by JPA to create instances when loading rows.
	public PluginPropertyEntity(){
		
	}
	
	// Leaves id unset so the PLUGIN_PROPERTY_SEQ generator assigns it on persist.
	public PluginPropertyEntity(EpgFormat formatId, String propertyName, String propertyValue,
			String propertyDefaultValue, boolean isActive) {
		super();
		this.formatId = formatId;
		this.propertyName = propertyName;
		this.propertyValue = propertyValue;
		this.propertyDefaultValue = propertyDefaultValue;
		this.isActive = isActive;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getPropertyValue() {
		return propertyValue;
	}

	public void setPropertyValue(String propertyValue) {
		this.propertyValue = propertyValue;
	}
	
	public String getPropertyDefaultValue() {
		return propertyDefaultValue;
	}

	public void setPropertyDefaultValue(String propertyDefaultValue) {
		this.propertyDefaultValue = propertyDefaultValue;
	}

	public boolean isActive() {
		return isActive;
	}

	// Named setActive to pair with isActive(), so bean tools see the property as active.
	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	public EpgFormat getFormatId() {
		return formatId;
	}

	public void setFormatId(EpgFormat formatId) {
		this.formatId = formatId;
	}
}
