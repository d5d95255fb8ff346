package com.ericsson.cms.sites.core.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Base of the site hierarchy: {@link LogicalSite} holds {@link DistributionSite}s, which hold
 * {@link TrackingSite}s. It carries the type-independent properties (id, name, external id,
 * description, active flag); each subtype tells its {@link SiteType} and its parents and children.
 * Persisted in table SITES_SITE (id column id_), parents and children linked through
 * SITES_SITELINK.
 */
public abstract class Site implements Serializable {

	private static final long serialVersionUID = 4721960683817622301L;

	private Integer id;
	private String name;
	private String externalId;
	private String description;
	private boolean active;
	private Boolean partialOfferDistribution;

	public Site() {
	}

	/**
	 * Null until the site is saved.
	 */
	@XmlElement(nillable = true)
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@XmlElement(nillable = true)
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Key of the site at the head-end; several sites may share it (see
	 * ISiteManager.getSitesByExternalId).
	 */
	@XmlElement(nillable = true)
	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	@XmlElement(nillable = true)
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Whether the offers of a title may be distributed to this site when only part of them are
	 * ready; used by distribution sites.
	 */
	public Boolean isPartialOfferDistribution() {
		return partialOfferDistribution;
	}

	public void setPartialOfferDistribution(Boolean partialOfferDistribution) {
		this.partialOfferDistribution = partialOfferDistribution;
	}

	/**
	 * Fixed by the subtype.
	 */
	public abstract SiteType getType();

	/**
	 * The sites directly below this one, as a set the caller may not change this site through.
	 */
	@JsonIgnore
	@XmlTransient
	public abstract Set<Site> getSiteChildren();

	/**
	 * The sites directly above this one; empty, never null, when there is none.
	 */
	@JsonIgnore
	@XmlTransient
	public abstract Set<Site> getSiteParents();

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	/**
	 * Equal id and name; subtypes add the exact class check.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Site))
			return false;
		Site other = (Site) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return new StringBuilder().append(getClass().getSimpleName()).append("[id=").append(id)
				.append(", name=").append(name).append(", externalId=").append(externalId)
				.append(", active=").append(active).append("]").toString();
	}
}
