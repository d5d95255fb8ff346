/*
 * Maps the EPG_FORMAT table to an entity describing a plugin format by name, jar and type, with
 * its plugin properties loaded and saved alongside it. The named queries look formats up by name,
 * by type, or by combinations with the jar name, binding the NAME, TYPE and JARNAME parameters.
 * isETV classifies a format from its name alone.
 */
package com.ericsson.cms.epgmgmt.entity;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JPA representation of the EPG_FORMAT table.
 */
@Entity
@Table(name="EPG_FORMAT")
@SequenceGenerator(name="epgFormatIdGen", sequenceName="EPG_FORMAT_SEQ")
@NamedQueries({
	@NamedQuery(name="EpgFormat.findAll", query="SELECT f FROM EpgFormat f"),
	@NamedQuery(name="EpgFormat.byName", query="SELECT f FROM EpgFormat f WHERE f.formatName = :NAME"),
	@NamedQuery(name="EpgFormat.byPluginType", query="SELECT f FROM EpgFormat f WHERE f.type = :TYPE"),
	@NamedQuery(name="EpgFormat.byPluginNameType", query="SELECT f FROM EpgFormat f WHERE f.formatName = :NAME and f.type = :TYPE"),
	@NamedQuery(name="EpgFormat.byPluginNameTypeJar", query="SELECT f FROM EpgFormat f WHERE f.formatName = :NAME and f.type = :TYPE and f.jarName = :JARNAME")
})
@XmlRootElement
public class EpgFormat extends BaseEntity {
	
	private static final long serialVersionUID = 3195278975600005630L;

	// The generator sets no allocationSize, so the JPA default of 50 applies and ids can jump when
	// preallocated blocks go unused.
	@Id
	@XmlElement
	@GeneratedValue(strategy=GenerationType.SEQUENCE, generator="epgFormatIdGen")
	private long id;
	
	@Column(name="NAME", nullable=false)
	@XmlElement
	private String formatName;
	
	@Column(name="JAR_NAME", nullable=false)
	@XmlElement
	private String jarName;
	
	@Column(name="TYPE", nullable=false)
	@XmlElement
	private String type;
	
	// PluginPropertyEntity.formatId owns the FORMAT_ID link, so a property added to this list is
	// only linked once its formatId points here; cascade ALL carries persist, merge and remove to
	// the properties, and EAGER loads them with every format.
	@OneToMany(mappedBy = "formatId", cascade = CascadeType.ALL, fetch = FetchType.EAGER)							
	private List<PluginPropertyEntity> pluginProperties;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getFormatName() {
		return formatName;
	}

	public void setFormatName(String formatName) {
		this.formatName = formatName;
	}

	public String getJarName() {
		return jarName;
	}

	public void setJarName(String jarName) {
		this.jarName = jarName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public List<PluginPropertyEntity> getPluginProperties() {
		return pluginProperties;
	}

	public void setPluginProperties(List<PluginPropertyEntity> pluginProperties) {
		this.pluginProperties = pluginProperties;
	}

	// Null or blank names give false; otherwise the untrimmed name is compared ignoring case, so
	// "ETV" gives true but " etv " gives false.
	public boolean isETV() {
		if (this.formatName == null || this.formatName.trim().equals("")) 
			return false;
		
		return this.formatName.equalsIgnoreCase("etv");
	}
}
