/*
 * Maps one row of EPG_FORMAT: a plugin's format name, jar and type, plus its optional info,
 * version and owned plugin properties, which can also be serialised to XML. The named queries
 * select formats by name, by type, by name and type, or by name, type and jar, using the
 * parameters NAME, TYPE and JARNAME. The property set is eagerly loaded and cascades every
 * operation, and orphaned property rows are deleted. setPluginProperties must be used to change
 * that set, because it also points each property back at this format. Equality and hashing use
 * only the name, jar and type.
 */
package com.ericsson.cms.epgmgmt.entity;

import com.ericsson.cms.epgmgmt.entity.enumeration.EPGPluginTypeEnum;

import java.util.Set;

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

import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.Cascade;

/**
 * <pre>
 * 
 * <i>Type: </i>Model<br/>
 * <i>Description: </i>Format details entity to hold the format details of the
 * supported EPG plugins<br/>
 * </pre>
 * 
 */
@Entity
@Table(name = "EPG_FORMAT")
@SequenceGenerator(name = "epgFormatIdGen", sequenceName = "EPG_FORMAT_SEQ")
@NamedQueries({ @NamedQuery(name = "EpgFormat.findAll", query = "SELECT f FROM EpgFormat f"),
        @NamedQuery(name = "EpgFormat.byName", query = "SELECT f FROM EpgFormat f WHERE f.formatName = :NAME"),
        @NamedQuery(name = "EpgFormat.byPluginType", query = "SELECT f FROM EpgFormat f WHERE f.type = :TYPE"),
        @NamedQuery(name = "EpgFormat.byPluginNameType", query = "SELECT f FROM EpgFormat f WHERE f.formatName = :NAME and f.type = :TYPE"),
        @NamedQuery(name = "EpgFormat.byPluginNameTypeJar", query = "SELECT f FROM EpgFormat f WHERE f.formatName = :NAME and f.type = :TYPE and f.jarName = :JARNAME") })
@XmlRootElement
public class EpgFormat extends BaseEntity {
    private static final long serialVersionUID = 3195278975600005630L;

    /**
     * id db field for this entity row
     */
    @Id
    @XmlElement
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "epgFormatIdGen")
    private long id;

    /**
     * formatName
     */
    @Column(name = "NAME", nullable = false)
    @XmlElement
    private String formatName;

    /**
     * jarName of EPG format details
     */
    @Column(name = "JAR_NAME", nullable = false)
    @XmlElement
    private String jarName;

    /**
     * type of EPG format details
     */
    @Column(name = "TYPE", nullable = false)
    @XmlElement
    private String type;

    /**
     * plugin properties
     */
    @OneToMany(mappedBy = "epgFormat", cascade = CascadeType.ALL, fetch = FetchType.EAGER, targetEntity = PluginPropertyEntity.class)
    @Cascade(value = { org.hibernate.annotations.CascadeType.DELETE_ORPHAN })
    @XmlElement
    private Set<PluginPropertyEntity> pluginProperties;

    /**
     * formatInfo of EPG format details
     */
    @Column(name = "INFO", nullable = true)
    @XmlElement
    private String info;

    /**
     * version of the plugin/jar
     */
    @Column(name = "VERSION", nullable = true)
    @XmlElement
    private String version;

    // Stays 0 until the EPG_FORMAT_SEQ generator assigns a value when the row is first persisted.
    public long getId() {
        return id;
    }

    public void setId(final long id) {
        this.id = id;
    }

    public String getFormatName() {
        return formatName;
    }

    public void setFormatName(final String formatName) {
        this.formatName = formatName;
    }

    public String getJarName() {
        return jarName;
    }

    public void setJarName(final String jarName) {
        this.jarName = jarName;
    }

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    /**
     * @return the pluginProperties
     */
    public Set<PluginPropertyEntity> getPluginProperties() {
        return pluginProperties;
    }

    /**
     * @param pluginProperties
     *            the pluginProperties to set
     */
    public void setPluginProperties(Set<PluginPropertyEntity> pluginProperties) {
        // Reuses the collection that is already held instead of replacing it, so the set Hibernate
        // tracks for orphan deletion stays the same object, and removed elements show up as
        // orphans.
        if (this.pluginProperties != null && this.pluginProperties != pluginProperties) {
            this.pluginProperties.clear();
            this.pluginProperties.addAll(pluginProperties);
        } else {
            this.pluginProperties = pluginProperties;
        }

        // PluginPropertyEntity owns the FORMAT_ID column through mappedBy, so each element must
        // point back here or its row would be written without a format.
        for (PluginPropertyEntity ppe : this.pluginProperties) {
            ppe.setepgFormat(this);
        }
    }

    /**
     * 
     * @return true - if the format name is "etv" (case-insensitive)
     */
    public boolean isETV() {
        // A null, empty or whitespace-only name is never treated as ETV.
        if (formatName == null || formatName.trim().equals("")) {
            return false;
        }
        // Compares the untrimmed name case-insensitively, so "ETV" and "etv" give true, while "
        // etv" and "etvx" give false.
        return formatName.equalsIgnoreCase("etv");
    }

    /**
     * @return the info
     */
    public String getInfo() {
        return info;
    }

    /**
     * @param info
     *            the info to set
     */
    public void setInfo(final String info) {
        this.info = info;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param version
     *            the version to set
     */
    public void setVersion(final String version) {
        this.version = version;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, and leaves out id, info, version and
        // pluginProperties. This keeps the two methods consistent, and lets PluginPropertyEntity
        // hash its format without looping back into the property set.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((formatName == null) ? 0 : formatName.hashCode());
        result = prime * result + ((jarName == null) ? 0 : jarName.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same runtime class, so an instance of a subclass never equals an
        // EpgFormat.
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Compares name, jar and type in turn, treating two nulls as equal; the first difference
        // returns false.
        final EpgFormat other = (EpgFormat) obj;
        if (formatName == null) {
            if (other.formatName != null) {
                return false;
            }
        } else if (!formatName.equals(other.formatName)) {
            return false;
        }
        if (jarName == null) {
            if (other.jarName != null) {
                return false;
            }
        } else if (!jarName.equals(other.jarName)) {
            return false;
        }
        if (type == null) {
            if (other.type != null) {
                return false;
            }
        } else if (!type.equals(other.type)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Nulls print as empty text, so a format "etv" with no jar prints " Format:etv Jar:
        // Type:<type> Version: <version>".
        return " Format:" + StringUtils.defaultString(formatName) + " Jar:" + StringUtils.defaultString(jarName) + " Type:" +  StringUtils.defaultString(type) + " Version: " + StringUtils.defaultString(version);
    }
    
    public boolean isProviderType() {
        // Case-sensitive match against the Provider constant's text; a null type gives false.
        return EPGPluginTypeEnum.Provider.toString().equals(type);
    }

}
