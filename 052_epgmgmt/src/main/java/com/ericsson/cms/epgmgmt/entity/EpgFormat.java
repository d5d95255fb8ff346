/*
 * Describes one plugin format row in EPG_FORMAT, identified by a string id. Each row names the
 * format, its jar, its plugin type, optional info and version, and a state bit field. The named
 * queries look formats up by name, type, jar and state in several combinations. The state int
 * packs two flags that isActive, isDeleted, setActive and setDeleted read and write. Equality
 * compares fields by reflection while skipping the listed ones, and the hash uses name, jar and
 * type only.
 */
package com.ericsson.cms.epgmgmt.entity;

import com.ericsson.cms.epgmgmt.entity.enumeration.EPGPluginTypeEnum;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * The persistent class for the EPG_FORMAT database table.
 * 
 */
@Entity
@Table(name = "EPG_FORMAT")
@NamedQueries(
        {
            @NamedQuery(name = "EpgFormat.findAll", query = "SELECT f FROM EpgFormat f"),
            @NamedQuery(name = "EpgFormat.byName", query = "SELECT f FROM EpgFormat f WHERE f.formatName = :NAME"),
            @NamedQuery(name = "EpgFormat.byNameAndState", query = "SELECT f FROM EpgFormat f WHERE f.formatName = :NAME and f.state=:STATE and f.type=:TYPE"),
            @NamedQuery(name = "EpgFormat.byPluginType", query = "SELECT f FROM EpgFormat f WHERE f.type = :TYPE"),
            @NamedQuery(name = "EpgFormat.byPluginNameType", query = "SELECT f FROM EpgFormat f WHERE f.formatName = :NAME and f.type = :TYPE"),
            @NamedQuery(name = "EpgFormat.byPluginNameTypeJar", query = "SELECT f FROM EpgFormat f WHERE f.formatName = :NAME and f.type = :TYPE and f.jarName = :JARNAME"),
            @NamedQuery(name = "EpgFormat.byPluginFileName", query = "SELECT f FROM EpgFormat f WHERE f.jarName =:JARNAME") })
@javax.xml.bind.annotation.XmlAccessorType(javax.xml.bind.annotation.XmlAccessType.FIELD)
@XmlRootElement
public class EpgFormat extends BaseEntity {
	// These are flag bits within state. A state of 3 has both bits set, so isDeleted returns true
	// and isActive returns false. A state of 2 alone counts as active.
	public static final int ACTIVE_MASK = 0x02;    //  plugin is active
	public static final int DELETED_MASK = 0x01;    //  plugin is deleted
	
	private static final long serialVersionUID = 3195278975600005630L;

	// These are the field names that equals leaves out of its reflective comparison. Two formats
	// with the same name, jar and type but different ids, info, versions or states therefore
	// compare equal if their remaining fields match.
	private static final String[] EQUALS_EXECUDE_FIELDS = { "id", "info",
			"version", "state", "pluginProperties" };
	
	@Id
	@XmlElement
	@Column(name = "ID", unique = true, nullable = false)
	private String id;

	@Column(name = "NAME", nullable = false)
	@XmlElement
	private String formatName;

	@Column(name = "JAR_NAME", nullable = false)
	@XmlElement
	private String jarName;

	@Column(name = "TYPE", nullable = false)
	@XmlElement
	private String type;

	@Column(name = "INFO", nullable = true)
	@XmlElement
	private String info;

	@Column(name = "VERSION", nullable = true)
	@XmlElement
	private String version;

	@Column(name = "STATE", nullable = false)
	@XmlElement
	private int state;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFormatName() {
		return formatName;
	}

	public void setFormatName(String name) {
		this.formatName = name;
	}

	public String getJarName() {
		return jarName;
	}

	public void setJarName(String jarname) {
		this.jarName = jarname;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	// True only when the name is "etv" in any letter case, for example "ETV". Null or blank names
	// give false.
	public boolean isETV(){
	    return formatName != null && StringUtils.isNotBlank(formatName) && "etv".equalsIgnoreCase(formatName);
	}
	
	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isActive(){
		return ((0 < (this.state & ACTIVE_MASK)) && !isDeleted());
	}

	public boolean isDeleted(){
		return (0 < (this.state & DELETED_MASK));
	}

	// Changes only the deleted bit, so the active bit survives. For example, a state of 2 becomes
	// 3 on setDeleted(true) and returns to 2 on setDeleted(false).
	public void setDeleted(boolean deleted){
		if ( deleted ) {
			this.state |= DELETED_MASK;
		}
		else {
			this.state &= ~DELETED_MASK;
		}
	}

	// Changes only the active bit. A deleted format stays inactive for isActive even after
	// setActive(true).
	public void setActive(boolean active){
		if ( active ) {
			this.state |= ACTIVE_MASK;
		}
		else {
			this.state &= ~ACTIVE_MASK;
		}
	}

	// Mixes only name, jar and type, which equals always compares, so any two formats equal under
	// equals get the same hash.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((formatName == null) ? 0 : formatName.hashCode());
		result = prime * result + ((jarName == null) ? 0 : jarName.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		return EqualsBuilder.reflectionEquals(this, obj, EQUALS_EXECUDE_FIELDS);
	}

	@Override
	public String toString() {
		// Null parts print as empty strings through defaultString.
		return new String(" Format:" + StringUtils.defaultString(formatName)
				+ " Jar:" + StringUtils.defaultString(jarName) + " Type:"
				+ StringUtils.defaultString(type) + " Version: "
				+ StringUtils.defaultString(version));
	}	
	
	   /**
     * Is Provider type
     * 
     * @return true or false
     */
    public boolean isProviderType() {
        // Compares the stored type string with the Provider constant's text, so a null type gives
        // false.
        return EPGPluginTypeEnum.Provider.toString().equals(this.type);
    }   
}
