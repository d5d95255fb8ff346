package com.ericsson.cms.sites.core.entities;

import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Logical sites are top level sites that encapsulate optionally distribution
 * sites -- as containers for those distribution sites help with GUI
 * management.
 * 
 */
@XmlRootElement(name = "logicalSite")
public class LogicalSite extends Site {

	private static final long serialVersionUID = -6196441901129414795L;

	/**
	 * Shared by every instance; callers must not modify the set returned by getSiteParents.
	 */
	private static final Set<Site> EMPTY_PARENTS = new HashSet<Site>();

	private Set<DistributionSite> children;

	/**
	 * Sets the children set of the logical site
	 * 
	 * @param children a set of {@link DistributionSite} instances containing the
	 *                 new children of the site
	 */
	public void setChildren(Set<DistributionSite> children) {

		this.children = children;
	}

	/**
	 * Adds a {@link DistributionSite} child to the local children set. If the set
	 * is currently <code>null</code>, a new set instance will be created.
	 * 
	 * @param site the site to add to the children set.
	 */
	public void addChild(DistributionSite site) {

		if (this.children == null) {
			this.children = new HashSet<DistributionSite>();
		}

		this.children.add(site);
	}

	/**
	 * Returns the children set of the logical site
	 * 
	 * @return a set of {@link DistributionSite} objects that are children of the
	 *         site.
	 */
	@XmlTransient
	public Set<DistributionSite> getChildren() {

		return children;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.ericsson.cms.sites.core.entities.Site#getType()
	 */
	public SiteType getType() {

		return SiteType.LOGICAL;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.ericsson.cms.sites.core.entities.Site#getSiteChildren()
	 */
	@Override
	public Set<Site> getSiteChildren() {

		Set<Site> result = new HashSet<Site>();

		if (this.children != null) {
			for (DistributionSite distributionSite : this.children) {
				result.add(distributionSite);
			}
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.ericsson.cms.sites.core.entities.Site#getSiteParents()
	 */
	@Override
	public Set<Site> getSiteParents() {

		return EMPTY_PARENTS;
	}

	@Override
	public int hashCode() {

		return super.hashCode();
	}

	/**
	 * Same exact-class rule as the other site types, layered on top of Site equality.
	 */
	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}

		if (!super.equals(obj)) {
			return false;
		}

		if (getClass() != obj.getClass()) {
			return false;
		}

		return true;
	}

}
