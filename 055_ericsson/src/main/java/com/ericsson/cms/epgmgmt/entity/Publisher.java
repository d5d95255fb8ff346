/*
 * Maps a publisher: name, contact details, active flag, days, compression type and frequency, the
 * publish Endpoint, the output EpgFormat, a sorted set of station names and its plugin values.
 * getEndPointUri reads the Endpoint's scheme and builds a file or ftp URI, and
 * getOptionsForEndpoint adds the query options joined with '&'. optionValue wraps option values
 * that need protecting. The Endpoint and the plugin values are saved with the publisher, and the
 * format is only referenced. The named queries list publishers by name order, find one by NAME, or
 * find those using a format by ID.
 */
package com.ericsson.cms.epgmgmt.entity;

import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemeEnum;
import com.ericsson.cms.epgmgmt.entity.rule.NormalizationGroup;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CollectionOfElements;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.Sort;
import org.hibernate.annotations.SortType;

/**
 * <pre>
 * <i>Type: </i>Model<br/> 
 * <i>Description: </i>
 * This entity is used to store the publisher details
 * </pre>
 */
@Entity
@Table(name = "PUBLISHER")
@SequenceGenerator(name = "publisherIdGen", sequenceName = "PUBLISHER_SEQ", allocationSize = 1)
@NamedQueries({ @NamedQuery(name = "Publisher.findAll", query = "SELECT p FROM Publisher p order by name"),
        @NamedQuery(name = "Publisher.byName", query = "SELECT p FROM Publisher p WHERE p.name = :NAME"),
        @NamedQuery(name = "Publisher.byFormat", query = "SELECT p FROM Publisher as p JOIN p.epgFormat as e WHERE e.id  = :ID") })
@XmlRootElement
public class Publisher extends BaseEntity {
    private static final long serialVersionUID = 3373115380721267903L;
    // Lower bound applied by setFrequency.
    public static final int MIN_PUBLISHER_FRQUENCY = 60;

    // PUBLISHER_SEQ is declared with an allocation size of 1, so each new publisher id takes one
    // sequence value.
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "publisherIdGen")
    @XmlElement
    private long id;

    // Required, but unlike Provider.name it is not declared unique.
    @Column(name = "NAME", nullable = false)
    @XmlElement
    private String name;

    @Column(name = "CONTACT", nullable = true)
    @XmlElement
    private String contact;

    @Column(name = "EMAIL", nullable = true)
    @XmlElement
    private String email;

    // Cascades every operation, so the Endpoint is saved and deleted along with the publisher.
    @OneToOne(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    @JoinColumn(name = "PUBLISH_TYPE")
    // name of col for FK in this table
    @XmlElement
    private Endpoint publishDetails;

    @Column(name = "IS_ACTIVE", nullable = false)
    @XmlElement
    private boolean isActive;

    @Column(name = "DAYS", nullable = false)
    @XmlElement
    private int days;

    @Column(name = "COMPRESS_TYPE", nullable = false)
    @XmlElement
    private long compressType;

    // No cascade: the referenced format must already exist and is kept when the publisher is
    // deleted.
    @OneToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "FORMAT_TYPE")
    // name of col for FK in the Publisher table
    @XmlElement
    private EpgFormat epgFormat;

    // Owned by NormalizationGroup.publishers, so changes made only here are not persisted.
    @ManyToMany(mappedBy = "publishers")
    private List<NormalizationGroup> normalizationGroup;

    @Column(name = "FREQUENCY", nullable = false)
    @XmlElement
    private long frequency;

    // Stored as plain strings in PUBLISHER_STATIONS, keyed by PUBLISHER_ID, and kept in natural
    // string order in memory, so "B1" comes before "a1".
    @CollectionOfElements(targetElement = java.lang.String.class, fetch = FetchType.EAGER)
    @JoinTable(name = "PUBLISHER_STATIONS", joinColumns = @JoinColumn(name = "PUBLISHER_ID"))
    @Column(name = "STATION", nullable = true)
    @Sort(type = SortType.NATURAL)
    @XmlElement
    private SortedSet<String> stations;

    // Eagerly loaded by a separate select, with orphan rows deleted; change it through
    // setPluginPropertyValues.
    @OneToMany(mappedBy = "publisher", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @Cascade(value = { org.hibernate.annotations.CascadeType.DELETE_ORPHAN })
    @Fetch(FetchMode.SELECT)
    List<PublisherPluginValue> pluginPropertyValues;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public Endpoint getPublishDetails() {
        return publishDetails;
    }

    public void setPublishDetails(Endpoint publishDetails) {
        this.publishDetails = publishDetails;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setEpgFormat(EpgFormat formatDetails) {
        this.epgFormat = formatDetails;
    }

    public EpgFormat getEpgFormat() {
        return epgFormat;
    }

    public List<NormalizationGroup> getNormalizationGroup() {
        return normalizationGroup;
    }

    public void setNormalizationGroup(List<NormalizationGroup> normalizationGroup) {
        this.normalizationGroup = normalizationGroup;
    }

    public long getFrequency() {
        return frequency;
    }

    public void setFrequency(final long frequency) {
        // Frequency value should not go below 60
        if (frequency < MIN_PUBLISHER_FRQUENCY) {
            // For example, 0 or 59 become 60, and 61 is stored as given.
            this.frequency = MIN_PUBLISHER_FRQUENCY;
        } else {
            this.frequency = frequency;
        }
    }

    // Returns the stored sorted set itself, typed only as Set.
    public Set<String> getStations() {
        return stations;
    }

    public void setStations(final SortedSet<String> stations) {
        this.stations = stations;
    }

    public long getCompressType() {
        return compressType;
    }

    public void setCompressType(final long compressType) {
        this.compressType = compressType;
    }


    public List<PublisherPluginValue> getPluginPropertyValues() {
        return pluginPropertyValues;
    }

    public void setPluginPropertyValues(final List<PublisherPluginValue> values) {
        // Replaces the contents of the collection already held instead of the collection object,
        // so Hibernate's orphan tracking keeps working; each value is then pointed back at this
        // publisher.
        if (pluginPropertyValues != null && pluginPropertyValues != values) {
            pluginPropertyValues.clear();
            pluginPropertyValues.addAll(values);
        } else {
            pluginPropertyValues = values;
        }
        for (PublisherPluginValue ppv : pluginPropertyValues) {
            ppv.setPublisher(this);
        }
    }

    @Override
    public String toString() {
        return "Publisher - ID:" + getId() + " Name:" + getName();
    }
    
    // Builds the target URI for the publish Endpoint, choosing the layout from the Endpoint's
    // scheme.
    public String getEndPointUri() { 
        
        Endpoint endPoint = getPublishDetails();
        // Needs publishDetails and its type details to be set, because both are dereferenced with
        // no check.
        EndpointSchemeEnum endPointScheme = endPoint.getEndpointTypeDetails().getName();
        String providerEndpointUri = null;
  
        switch(endPointScheme) {
            case file:
                try {
                    providerEndpointUri = new URI(endPointScheme.name(), null, 
                                                  endPoint.getFolder(), 
                                                  -1, null, getOptionsForEndpoint(endPoint),
                                                  null).toString();
                } catch (URISyntaxException e1) {
                    throw new IllegalArgumentException("Cannot build the end point uri", e1);
                }
                break;
            case ftp:
                StringBuilder filePath = new StringBuilder("/"); // Setting it as '/', as the files resides relative to this path
                // With no folder the path stays "/", which is the root of the FTP login.
                if(endPoint.getFolder() != null){
                    filePath.append(endPoint.getFolder());
                }
                try {
                    providerEndpointUri = new URI(endPointScheme.name(), endPoint.getUserName(), 
                                                  endPoint.getServerIp(), (int)endPoint.getPort(), 
                                                  filePath.toString(), getOptionsForEndpoint(endPoint).toString(),
                                                  null).toString();
                } catch (URISyntaxException e) {
                    throw new IllegalArgumentException("Cannot build the end point uri", e);
                }
                break;
            default:
                // Any scheme other than file or ftp is rejected; URI syntax errors are also turned
                // into IllegalArgumentException.
                throw new IllegalArgumentException("Endpoint of type - " + endPointScheme +" not supported");       
        }
        
        return providerEndpointUri;
    }
    
    // Camel decodes the query before it splits it at '&', so such values go in RAW(...)
    private static String optionValue(final String value) {
        // For example, "a&b" becomes "RAW(a&b)", "x+y" becomes "RAW(x+y)" and "abc" is returned
        // unchanged.
        return (value.contains("&") || value.contains("+")) ? "RAW(" + value + ")" : value;
    }

    private String getOptionsForEndpoint(final Endpoint endPoint){ 
        List<String> options = new ArrayList<String>(3);
        
        // fileName, when present, is always the first option.
        if(endPoint.getFileName() != null){
            options.add("fileName=" + optionValue(endPoint.getFileName()));
        } 
        
        // The connection options and the password are added only for ftp endpoints, so a file
        // endpoint gets at most the fileName option.
        if(endPoint.getEndpointTypeDetails().getName().equals(EndpointSchemeEnum.ftp)) {
            options.add("maximumReconnectAttempts=0");
            options.add("disconnect=true"); // this takes care of logging off the ftp connection after transferring the file. 
            options.add("separator=UNIX");
            if(endPoint.getPassword() != null){
                options.add("password=" + optionValue(endPoint.getPassword()));
            } 
        }
        
        StringBuilder uriOptions = new StringBuilder(100);
        // The first option is written without a separator and every later one gets a leading '&'.
        // With no options the result is an empty string, and the URI then has an empty query.
        if(options.size() > 0){
            uriOptions.append(options.get(0));
            options.remove(0);
        }
        
        for(String option : options){
            uriOptions.append("&");
            uriOptions.append(option);
        }
        
        return uriOptions.toString();  
    }
}
