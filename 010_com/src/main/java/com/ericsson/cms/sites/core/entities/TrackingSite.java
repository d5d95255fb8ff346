package com.ericsson.cms.sites.core.entities;

import java.util.HashSet;
import java.util.Set;

/**
 * Tracking sites are the lowest level site in the hierarchy and represent the
 * individual end destinations where asset lists are to be posted.
 * 
 */
public class TrackingSite extends Site {

	private static final long serialVersionUID = -9193525032417805770L;

	/**
	 * Shared across all instances; tracking sites have no children, and the returned set must not
	 * be modified.
	 */
	private static final Set<Site> EMPTY_CHILDREN = new HashSet<Site>();

	private Set<DistributionSite> parents;
	private Integer alertDelayPeriod;

	/*
	 * (non-Javadoc)
	 * @see
	 * com.ericsson.cms.sites.core.entities.Site#getSiteChildren()
	 */
	@Override
	public Set<Site> getSiteChildren() {

		return EMPTY_CHILDREN;
	}

	/**
	 * Adds the specified {@link DistributionSite} parent to the local parents set.
	 * If the parents set is currently <code>null</code>, a new set instance will be
	 * created.
	 * 
	 * @param site the {@link DistributionSite} instance to add to the parent set.
	 */
	public void addParent(DistributionSite site) {

		if (this.parents == null) {
			this.parents = new HashSet<DistributionSite>();
		}

		this.parents.add(site);
	}

	/**
	 * If set, simply remove all the entries from the parent set.
	 */
	public void clearParents() {

		if (this.parents != null) {
			parents.clear();
		}
	}

	/**
	 * Sets the parent set of the tracking site.
	 * 
	 * @param parent a set of {@link DistributionSite} objects that are parents of
	 *               the site.
	 */
	public void setParents(Set<DistributionSite> parent) {

		this.parents = parent;
	}

	/**
	 * Returns the parent set of the tracking site.
	 * 
	 * @return a set of {@link DistributionSite} objects representing the parents of
	 *         this site.
	 */
	public Set<DistributionSite> getParents() {

		return parents;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.ericsson.cms.sites.core.entities.Site#getType()
	 */
	public SiteType getType() {

		return SiteType.TRACKING;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.ericsson.cms.sites.core.entities.Site#getSiteParents()
	 */
	public Set<Site> getSiteParents() {

		Set<Site> result = new HashSet<Site>();

		if (this.parents != null) {
			for (DistributionSite distributionSite : this.parents) {
				result.add(distributionSite);
			}
		}

		return result;
	}

	/**
	 * Gets the alert delay period for the tracking site.
	 * 
	 * @return the configured alert delay period.
	 */
	public Integer getAlertDelayPeriod() {

		return alertDelayPeriod;
	}

	/**
	 * Sets the alert delay period for the tracking site.
	 * 
	 * @param configuredDelay the period to be allowed.
	 */
	public void setAlertDelayPeriod(Integer configuredDelay) {

		this.alertDelayPeriod = configuredDelay;
	}

	@Override
	public int hashCode() {

		return super.hashCode();
	}

	/**
	 * Requires Site equality plus the exact same class.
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
