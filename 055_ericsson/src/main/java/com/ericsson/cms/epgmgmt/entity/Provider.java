/*
 * Maps a provider: its unique name, contact details, active flag, frequency, its retrieval
 * Endpoint and the EpgFormat used to read its data. The Endpoint and the plugin values are saved
 * and removed with the provider, but the format is only referenced. The normalisation and
 * validation group links are owned by the group entities. The setters for frequency and plugin
 * values enforce rules, while the other setters store what they are given. The named queries list
 * providers ordered by name, find one by NAME, or find those using a format by ID.
 */
package com.ericsson.cms.epgmgmt.entity;

import com.ericsson.cms.epgmgmt.entity.rule.NormalizationGroup;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationGroup;

import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * <pre>
 * <i>Type: </i>Model<br/> 
 * <i>Description: </i>
 * This encapsulates all the details of the provider
 * </pre>
 **/
@Entity
@SequenceGenerator(name = "providerIdGen", sequenceName = "PROVIDER_SEQ")
@NamedQueries({ @NamedQuery(name = "Provider.findAll", query = "SELECT p FROM Provider p order by name"),
        @NamedQuery(name = "Provider.byName", query = "SELECT p FROM Provider p WHERE p.name = :NAME"),
        @NamedQuery(name = "Provider.byFormat", query = "SELECT p FROM Provider as p JOIN p.epgFormat as e WHERE e.id  = :ID") })
@XmlRootElement
public class Provider extends BaseEntity {
    private static final long serialVersionUID = 7014991289308290806L;
    // Lower bound that setFrequency applies to every value it receives.
    public static final int MIN_PROVIDER_FRQUENCY = 60;

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "providerIdGen")
    @XmlElement
    private long id;

    // The database rejects a second provider with the same name, and name may not be null.
    @Column(unique = true, nullable = false)
    @XmlElement
    private String name;

    @Column(name = "CONTACT", nullable = true)
    @XmlElement
    private String contact;

    @Column(name = "EMAIL", nullable = true)
    @XmlElement
    private String email;

    // Saving, merging or deleting the provider does the same to its Endpoint, which is loaded
    // together with it.
    @OneToOne(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    @JoinColumn(name = "RETRIEVAL_TYPE")
    @XmlElement
    private Endpoint retrievalDetails;

    @Column(name = "IS_ACTIVE", nullable = false)
    @XmlElement
    private boolean isActive;

    @Column(name = "frequency", nullable = false)
    @XmlElement
    private long frequency;

    // No cascade, so the EpgFormat must already be persisted, and deleting the provider leaves the
    // format in place.
    @OneToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "FORMAT_TYPE")
    @XmlElement
    private EpgFormat epgFormat;

    // mappedBy makes NormalizationGroup.providers the owning side, so editing only this set writes
    // nothing to the database; validationGroups follows the same rule.
    @ManyToMany(mappedBy = "providers")
    private Set<NormalizationGroup> normalizationGroups;

    @ManyToMany(mappedBy = "providers")
    private Set<ValidationGroup> validationGroups;

    // Loaded eagerly with a separate select, and removed rows are deleted as orphans; change it
    // only through setPluginPropertyValues.
    @OneToMany(mappedBy = "provider", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @Cascade(value = { org.hibernate.annotations.CascadeType.DELETE_ORPHAN })
    @Fetch(FetchMode.SELECT)
    List<ProviderPluginValue> pluginPropertyValues;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Endpoint getRetrievalDetails() {
        return retrievalDetails;
    }

    public void setRetrievalDetails(Endpoint retrievalDetails) {
        this.retrievalDetails = retrievalDetails;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public long getFrequency() {
        return this.frequency;
    }

    public void setFrequency(long frequency) {
        // Frequency value should not go below 60
        if (frequency < MIN_PROVIDER_FRQUENCY) {
            // For example, 30 is stored as 60, while 60 and 300 are stored unchanged.
            frequency = MIN_PROVIDER_FRQUENCY;
        }
        this.frequency = frequency;
    }

    public void setEpgFormat(EpgFormat epgFormat) {
        this.epgFormat = epgFormat;
    }

    public EpgFormat getEpgFormat() {
        return epgFormat;
    }

    public Set<ValidationGroup> getValidationGroups() {
        return validationGroups;
    }

    public void setValidationGroups(Set<ValidationGroup> validationGroups) {
        this.validationGroups = validationGroups;
    }

    public Set<NormalizationGroup> getNormalizationGroups() {
        return normalizationGroups;
    }

    public void setNormalizationGroups(Set<NormalizationGroup> normalizationGroups) {
        this.normalizationGroups = normalizationGroups;
    }


    public List<ProviderPluginValue> getPluginPropertyValues() {
        return pluginPropertyValues;
    }

    public void setPluginPropertyValues(final List<ProviderPluginValue> values) {
        // Keeps the collection Hibernate already tracks and replaces its contents, so that orphan
        // deletion can see the dropped values.
        if (pluginPropertyValues != null && pluginPropertyValues != values) {
            pluginPropertyValues.clear();
            pluginPropertyValues.addAll(values);
        } else {
            pluginPropertyValues = values;
        }

        // Each value owns the link column through mappedBy = "provider", so it must point back
        // here to be saved against this provider.
        for (ProviderPluginValue ppv : pluginPropertyValues) {
            ppv.setProvider(this);
        }
    }

    /**
     * @return the string  
     */
    @Override
    public String toString() {
        // Prints only the id and name, so no associations are read.
        return "Provider - ID:" + getId() + " Name:" + getName();
    }
}
