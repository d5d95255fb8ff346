/*
 * Maps one row of PLUGIN_PROPERTY: a property name and optional default value, linked to the
 * EpgFormat that owns it through the FORMAT_ID column. Entities are built from PluginProperty
 * values one at a time or as a set through bulkCreate, and toPluginProperty turns them back into
 * PluginProperty. The named query loads every property of a format by FORMAT_ID. Equality covers
 * the owning format, the name and the default value, so one format cannot hold two identical
 * entries in a set.
 */
package com.ericsson.cms.epgmgmt.entity;

import com.ericsson.epgmgr.plugin.PluginProperty;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
 * <pre>
 *  <i>Type: </i>Model<br/> 
 *  <i>Description: </i>
 *  Entity class used to map plugin properties to epgFormat.
 * </pre>
 * 
 */

@Entity
@Table(name = "PLUGIN_PROPERTY")
@SequenceGenerator(name = "pluginPropertyIdGen", sequenceName = "PLUGIN_PROPERTY_SEQ")
@NamedQueries({ @NamedQuery(name = "PluginProperty.byepgFormat", query = "SELECT p FROM PluginPropertyEntity p LEFT JOIN p.epgFormat ef where ef.id = :FORMAT_ID") })
public class PluginPropertyEntity extends BaseEntity {
    private static final long serialVersionUID = -4391730864112210662L;

    // Set by the PLUGIN_PROPERTY_SEQ generator on first persist, and left out of equals and
    // hashCode.
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pluginPropertyIdGen")
    private long id;

    // Owning side of EpgFormat.pluginProperties: this field alone decides what is written to
    // FORMAT_ID.
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "FORMAT_ID")
    private EpgFormat epgFormat;

    @Column(name = "PROPERTY_NAME", nullable = false)
    private String propertyName;

    @Column(name = "PROPERTY_DEFAULT_VALUE", nullable = true)
    private String propertyDefaultValue;

    /**
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * @return the propertyName
     */
    public String getPropertyName() {
        return propertyName;
    }

    /**
     * @param propertyName
     *            the propertyName to set
     */
    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    /**
     * @return the propertyDefaultValue
     */
    public String getPropertyDefaultValue() {
        return propertyDefaultValue;
    }

    /**
     * @param propertyDefaultValue
     *            the propertyDefaultValue to set
     */
    public void setPropertyDefaultValue(String propertyDefaultValue) {
        this.propertyDefaultValue = propertyDefaultValue;
    }

    /**
     * @return the epgFormat
     */
    public EpgFormat getepgFormat() {
        return epgFormat;
    }

    /**
     * @param epgFormat
     *            the epgFormat to set
     */
    public void setepgFormat(final EpgFormat epgFormat) {
        this.epgFormat = epgFormat;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // The format's part of the hash comes from its name, jar and type only. Because equals and
        // hashCode read the format, name and default value, change those fields only while this
        // entity is outside any hash-based set.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((epgFormat == null) ? 0 : epgFormat.hashCode());
        result = prime * result + ((propertyDefaultValue == null) ? 0 : propertyDefaultValue.hashCode());
        result = prime * result + ((propertyName == null) ? 0 : propertyName.hashCode());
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
        if (getClass() != obj.getClass()) {
            return false;
        }
        final PluginPropertyEntity other = (PluginPropertyEntity) obj;
        // Field-by-field comparison in which two nulls count as equal. Formats are compared with
        // EpgFormat.equals, so two properties under different format objects that share a name,
        // jar and type can still be equal.
        if (epgFormat == null) {
            if (other.epgFormat != null) {
                return false;
            }
        } else if (!epgFormat.equals(other.epgFormat)) {
            return false;
        }
        if (propertyDefaultValue == null) {
            if (other.propertyDefaultValue != null) {
                return false;
            }
        } else if (!propertyDefaultValue.equals(other.propertyDefaultValue)) {
            return false;
        }
        if (propertyName == null) {
            if (other.propertyName != null) {
                return false;
            }
        } else if (!propertyName.equals(other.propertyName)) {
            return false;
        }
        return true;
    }

    /**
     * Constructor
     */
    public PluginPropertyEntity() {
        // The no-argument constructor that JPA uses when it loads rows.
        super();
    }

    /**
     * Constructor
     */
    public PluginPropertyEntity(final EpgFormat epgFormat, final String propertyName,
            final String propertyDefaultValue) {
        // Sets only this side of the link; the entity is not added to the format's property set
        // here.
        this.epgFormat = epgFormat;
        this.propertyName = propertyName;
        this.propertyDefaultValue = propertyDefaultValue;
    }

    public PluginPropertyEntity(final EpgFormat epgFormat, final PluginProperty pluginProperty) {
        // Copies the name and default value from the plugin's own descriptor.
        this(epgFormat, pluginProperty.getName(), pluginProperty.getDefaultValue());
    }

    public static PluginPropertyEntity fromPluginProperty(final EpgFormat epgFormat, final PluginProperty pp) {
        PluginPropertyEntity ppe = new PluginPropertyEntity(epgFormat, pp);
        return ppe;
    }

    public static Set<PluginPropertyEntity> bulkCreate(final EpgFormat epgFormat,
            final List<PluginProperty> pluginProperties) {
        // A null list gives an empty, modifiable set instead of null.
        if (pluginProperties == null) {
            return new HashSet<PluginPropertyEntity>(0);
        }
        // Entries that match on name and default value under the same format collapse to one. For
        // example, two PluginProperty items both named "p" with default "1" produce a single
        // entity.
        Set<PluginPropertyEntity> pluginPropertyEntities = new HashSet<PluginPropertyEntity>(pluginProperties.size());
        for (PluginProperty pluginProperty : pluginProperties) {
            pluginPropertyEntities.add(fromPluginProperty(epgFormat, pluginProperty));
        }
        return pluginPropertyEntities;
    }

    // Copies back only the name and default value; the id and the owning format are dropped.
    public PluginProperty toPluginProperty() {
        PluginProperty pp = new PluginProperty();
        pp.setName(this.propertyName);
        pp.setDefaultValue(this.propertyDefaultValue);
        return pp;
    } 
}
