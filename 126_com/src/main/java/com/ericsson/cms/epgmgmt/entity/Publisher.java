/*
 * Persists an EPG publisher and exposes it to JAXB as XML: its name, contact details, active flag,
 * day count, compress type, publish frequency, the Endpoint that output goes to, the EpgFormat it
 * uses and the set of stations it covers. Ids are drawn from PUBLISHER_SEQ one value at a time,
 * and the two named queries list every publisher or find publishers by name. The group entities
 * own the publisher's normalization groups, and its stations are kept in a separate table that is
 * loaded together with the publisher.
 */
package com.ericsson.cms.epgmgmt.entity;

import com.ericsson.cms.epgmgmt.entity.rule.NormalizationGroup;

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
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.hibernate.annotations.CollectionOfElements;
import org.hibernate.annotations.Sort;
import org.hibernate.annotations.SortType;

@Entity
@Table(name = "PUBLISHER")
@SequenceGenerator(name = "publisherIdGen", sequenceName = "PUBLISHER_SEQ", allocationSize = 1)
@NamedQueries({
		// The name column has no unique constraint, so Publisher.byName with its NAME parameter
		// can return more than one row.
		@NamedQuery(name = "Publisher.findAll", query = "SELECT p FROM Publisher p"),
		@NamedQuery(name = "Publisher.byName", query = "SELECT p FROM Publisher p WHERE p.name = :NAME") })
@XmlRootElement
public class Publisher extends BaseEntity {

	private static final long serialVersionUID = 3373115380721267903L;
	
	public static final int MIN_PUBLISHER_FRQUENCY = 30;

	// With allocationSize 1 on the generator, each new id takes a fresh value from the sequence
	// rather than one from a preallocated block.
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "publisherIdGen")
	@XmlElement
	private long id;

	@Column(name = "NAME", nullable = false)
	@XmlElement
	private String name;

	@Column(name = "CONTACT", nullable = true)
	@XmlElement
	private String contact;

	@Column(name = "EMAIL", nullable = true)
	@XmlElement
	private String email;

	// Cascade ALL carries persist, merge and remove through to the publish Endpoint; the EpgFormat
	// below has no cascade, so it must already be persistent.
	@OneToOne(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	@JoinColumn(name = "PUBLISH_TYPE")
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

	@OneToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "FORMAT_TYPE")
	@XmlElement
	private EpgFormat formatDetails;

	// Inverse side of the groups' publishers mapping, so only changes made on the group side are
	// stored.
	@ManyToMany(mappedBy = "publishers")
	private List<NormalizationGroup> normalizationGroup;

	@Column(name = "FREQUENCY", nullable = false)
	@XmlElement
	private long frequency;

	// Each station is stored as one STATION row in PUBLISHER_STATIONS keyed by PUBLISHER_ID,
	// fetched eagerly and kept in natural String order, which is case-sensitive: "B" sorts before
	// "a".
	@CollectionOfElements(targetElement = String.class, fetch = FetchType.EAGER)
	@JoinTable(name = "PUBLISHER_STATIONS", joinColumns = @JoinColumn(name = "PUBLISHER_ID"))
	@Column(name = "STATION", nullable = true)
	@Sort(type = SortType.NATURAL)
	@XmlElement
	private SortedSet<String> stations;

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

	public long getCompressType() {
		return compressType;
	}

	public void setCompressType(long compressType) {
		this.compressType = compressType;
	}

	public void setFormatDetails(EpgFormat formatDetails) {
		this.formatDetails = formatDetails;
	}

	public EpgFormat getFormatDetails() {
		return formatDetails;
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

	// Clamps to MIN_PUBLISHER_FRQUENCY: 12 becomes 30 and 60 stays 60. Values loaded by JPA bypass
	// this because the mapping uses field access.
	public void setFrequency(long frequency) {
		if(frequency<MIN_PUBLISHER_FRQUENCY){
			frequency=MIN_PUBLISHER_FRQUENCY;
		}
		this.frequency = frequency;
	}

	// Declared as Set but returns the SortedSet field, so callers see the sorted order without
	// getting the SortedSet type.
	public Set<String> getStations() {
		return stations;
	}

	public void setStations(SortedSet<String> stations) {
		this.stations = stations;
	}

	@Override
	public String toString() {
		return "Publisher:" + getId() + ":" + getName();
	}

}
