/*
 * Persists an EPG data provider and exposes it to JAXB as XML: its unique name, contact details,
 * active flag, polling frequency, the Endpoint used to retrieve data and the EpgFormat of that
 * data. Ids come from the PROVIDER_SEQ sequence, and callers look providers up through the two
 * named queries. The provider also belongs to normalization and validation groups, but the group
 * entities own those links, so changes to them must be made from the group side.
 */
package com.ericsson.cms.epgmgmt.entity;

import com.ericsson.cms.epgmgmt.entity.rule.NormalizationGroup;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationGroup;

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
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Provider.java entity
 */
@Entity
@SequenceGenerator(name = "providerIdGen", sequenceName = "PROVIDER_SEQ")
@NamedQueries({
        // Provider.byName takes the NAME parameter; because name is unique it matches at most one
        // row.
        @NamedQuery(name = "Provider.findAll", query = "SELECT p FROM Provider p"),
        @NamedQuery(name = "Provider.byName", query = "SELECT p FROM Provider p WHERE p.name = :NAME") })
@XmlRootElement
public class Provider extends BaseEntity {

    private static final long serialVersionUID = 7014991289308290806L;
    
    public static final int MIN_PROVIDER_FRQUENCY =30;

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "providerIdGen")
    @XmlElement
    private long id;

    @Column(unique = true, nullable = false)
    @XmlElement
    private String name;

    @Column(name = "CONTACT", nullable = true)
    @XmlElement
    private String contact;

    @Column(name = "EMAIL", nullable = true)
    @XmlElement
    private String email;

    // Cascade ALL carries persist, merge and remove of the provider through to its Endpoint, and
    // eager fetching loads the Endpoint together with the provider.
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

    // No cascade here, so the EpgFormat must already be persistent when the provider is saved.
    @OneToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "FORMAT_TYPE")
    @XmlElement
    private EpgFormat epgFormat;
    
    // Inverse side of the groups' providers mapping; changes made only to this set are not written
    // to the database.
    @ManyToMany (mappedBy = "providers")
	private Set<NormalizationGroup> normalizationGroups;
    
    @ManyToMany(mappedBy = "providers")
    private Set<ValidationGroup> validationGroups;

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
        return frequency;
    }

    // Clamps to MIN_PROVIDER_FRQUENCY: setFrequency(10) stores 30, while setFrequency(45) stores
    // 45. Values loaded by JPA are written straight into the field, because the mapping uses field
    // access, so they skip this check.
    public void setFrequency(long frequency) {
        if(frequency<MIN_PROVIDER_FRQUENCY){
    		frequency=MIN_PROVIDER_FRQUENCY;
    	}
        this.frequency = frequency;
    }
    
    public void setEpgFormat(EpgFormat epgFormat){
    	this.epgFormat = epgFormat;
    }
    
    public EpgFormat getEpgFormat(){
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

	@Override
    public String toString(){
        // For id 7 and name "x" this gives Provider:7:x.
        return "Provider:"+getId()+":"+getName();
    }
}
