/*
 * Holds one configurable property of an EPG format plugin with its default value, stored in
 * PLUGIN_PROPERTY. The main constructor derives both the id and the format key from an EpgFormat,
 * and the byepgFormat query finds a format's properties by that format key. Identity in equals and
 * hashCode rests on the property name alone.
 */
package com.ericsson.cms.epgmgmt.entity;

import com.ericsson.epgmgr.plugin.PluginProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.StringUtils;

@Entity
@Table(name = "PLUGIN_PROPERTY")
@NamedQueries({
		@NamedQuery(name = "PluginProperty.byepgFormat", query = "SELECT p FROM PluginPropertyEntity p where p.format = :FORMAT"),
		@NamedQuery(name = "PluginProperty.getAll", query = "SELECT p FROM PluginPropertyEntity p"),
		@NamedQuery(name = "PluginProperty.byId", query = "SELECT p FROM PluginPropertyEntity p where p.id = :ID")
})
@javax.xml.bind.annotation.XmlAccessorType(javax.xml.bind.annotation.XmlAccessType.FIELD)
@XmlRootElement(name = "pluginProperty")
public class PluginPropertyEntity extends BaseEntity {

	private static final long serialVersionUID = -4391730864112210662L;

	@Id
	@XmlElement
	@Column(name = "ID", unique=true, nullable = false)
	private String id;

	@Column(name = "FORMAT", nullable = false)
	@XmlElement
	private String format;

	@Column(name = "PROPERTY_NAME", nullable = false)
	@XmlElement
	private String propertyName;
	
	@Column(name = "PROPERTY_DEFAULT_VALUE", nullable = true)
	@XmlElement
	private String propertyDefaultValue;

	public String getId() {
		return id;
	}

	public void setId(String pluginId) {
		this.id = pluginId;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String property) {
		this.propertyName = property;
	}

	public String getPropertyDefaultValue() {
		return propertyDefaultValue;
	}

	public void setPropertyDefaultValue(String propertyDefaultValue) {
		this.propertyDefaultValue = propertyDefaultValue;
	}

	public PluginPropertyEntity() {
	}

	public PluginPropertyEntity(EpgFormat epgFormat, String propertyName, String propertyDefaultValue) {
		// Keeps the text before the first underscore of the format id and joins it with the format
		// name; for example, id p1_v2, format name fmt and property lang give id p1_fmt_lang and
		// format p1_fmt. An id with no underscore is used whole.
		String[] parts = epgFormat.getId().split("_");
		this.id = String.format("%s_%s_%s", parts[0], epgFormat.getFormatName(), propertyName);
		this.format = String.format("%s_%s", parts[0], epgFormat.getFormatName());
		this.propertyName = propertyName;
		this.propertyDefaultValue = propertyDefaultValue;
	}
	
	public PluginPropertyEntity(EpgFormat epgFormat, PluginProperty pluginProperty) {
		// Takes name and default value from the plugin's property descriptor.
		this(epgFormat, pluginProperty.getName(), pluginProperty.getDefaultValue());
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String pluginIdPrefix) {
		this.format = pluginIdPrefix;
	}
	
	@Override
	public int hashCode() {
		// Matches equals: hashes only the property name, giving 0 when it is null.
		return propertyName == null ? 0 : propertyName.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// Two entities with the same property name are equal even across formats or ids, so a set
		// of them keeps one per name; the classes must match exactly.
		if (this == obj)
			return true;
		else if (obj == null || getClass() != obj.getClass())
			return false;
		else
			return StringUtils.equals(propertyName, ((PluginPropertyEntity)obj).propertyName);
	}
}
