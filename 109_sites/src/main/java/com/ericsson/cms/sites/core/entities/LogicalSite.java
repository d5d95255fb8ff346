/*
 * Models the top level of the site tree: a Site whose getSiteParents is always empty and whose
 * children are DistributionSites. addChild creates a TreeSet on first use, so children are ordered
 * by case-insensitive name and sites whose names differ only in case collapse to one.
 * getSiteChildren copies them into a new set, and nothing here sets the children's parent link.
 */
package com.ericsson.cms.sites.core.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name = "logicalSite")
public class LogicalSite extends Site {

	private static final long serialVersionUID = -6196441901129414795L;

	/**
	 * Shared by every instance and returned as is, so callers must not add to it.
	 */
	private static final Set<Site> EMPTY_PARENTS = new HashSet<Site>();
	
	private Set<DistributionSite> children;

    public LogicalSite() {
	}

    public void setChildren(Set<DistributionSite> children) {
		this.children = children;
	}
    
	public void addChild(DistributionSite child) {
		if (this.children == null) {
			this.children = new TreeSet<DistributionSite>();
		}
		this.children.add(child);
	}
    @JsonIgnore
    @XmlTransient
	public Set<DistributionSite> getChildren() {
		return this.children;
	}

    @Override
    @JsonIgnore
	public SiteType getType() {
		return SiteType.LOGICAL;
	}

	/**
	 * Returns a new set that is empty when there are no children, never null.
	 */
	@Override
	@JsonIgnore
	public Set<Site> getSiteChildren() {
		Set<Site> siteChildren = new TreeSet<Site>();
		if (this.children!=null) {
			for (DistributionSite distSiteChild : this.children) {
				siteChildren.add(distSiteChild);
			}
		}
		return siteChildren;
	}

	@Override
	@JsonIgnore
	public Set<Site> getSiteParents() {
		return EMPTY_PARENTS;
	}

	/**
	 * hashCode and equals follow Site, and equals also requires the exact class LogicalSite.
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		return true;
	}
}
