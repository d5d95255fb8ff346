package com.ericsson.cms.sites.core.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A leaf site.
 * <p>
 * There are no children sites. This class has a private property containing
 * zero or many {@link DistributionSite}s meaning the parents of this Site.
 * </p>
 */
@XmlRootElement(name = "trackingSite")
public class TrackingSite extends Site implements Comparable<TrackingSite> {

    /** Serial Version UID. */
    private static final long serialVersionUID = -9193525032417805770L;

    /** Set of empty children used in getSiteChildren. */
    private static final Set<Site> EMPTY_CHILDREN = new TreeSet<Site>();


    /** All the parents of this site. */
    private Set<DistributionSite> parents;

    /** All titles and their delivery status. */
    private Set<TrackingSiteTitle> trackingSiteTitles;

    /** A time period when the alerts should be delayed for this site. */
    private Integer alertDelayPeriod;

    /**
     * Tracking sites don't have children, just return an empty set.
     * 
     * @return Returns an empty set for every tracking site.
     */
    @Override
    public Set<Site> getSiteChildren() {
        // Every tracking site returns this one shared instance, so callers must not add to it or
        // every tracking site would appear to gain children.
        return EMPTY_CHILDREN;
    }

    /**
     * Adds a DistributionSite to the parents property.
     * 
     * @param parent
     *            The parent of this site.
     */
    public void addParent(DistributionSite parent) {
        // The parent set is created lazily, so it stays null until the first parent is added or a
        // set is given.
        if (parents == null) {
            parents = new HashSet<DistributionSite>();
        }
        // The HashSet drops a parent already present, using the parent's equals and hashCode.
        parents.add(parent);
    }

    /**
     * Remove all parents.
     */
    public void clearParents() {
        // Clearing empties the set in place rather than replacing it, so a set passed to
        // setParents is emptied too.
        if (parents != null) {
            parents.clear();
        }
    }

    /**
     * Set all the Distribution Sites that are parents for this site.
     * 
     * @param parents
     *            Set of Distribution Sites that are parents for this site.
     */
    public void setParents(Set<DistributionSite> parents) {
        // The given set is kept as is; null is allowed and is treated as no parents by
        // getSiteParents.
        this.parents = parents;
    }

    /**
     * Get the set of all DistributionSites that are parents for this site.
     * 
     * @return Set of Distribution Sites that are parents for this site.
     */
    @JsonIgnore
    @XmlTransient
    public Set<DistributionSite> getParents() {
        // May return null when no parent was ever added or set; getSiteParents gives an empty set
        // instead.
        return parents;
    }

    /**
     * Gets the type of this site.
     * <p>
     * Class specific implementation of the enum {@link SiteType}.
     * </p>
     * 
     * @return TRACKING.
     */
    @Override
    @XmlElement(nillable = true)
    public SiteType getType() {

        return SiteType.TRACKING;
    }

    /**
     * List of all the parents of this site.
     * <p>
     * Transforms a set of {@link DistributionSite}s to a set of generalized
     * {@link Site} types.
     * </p>
     * 
     * @return List of all the parents of this site.
     */
    @Override
    @JsonIgnore
    @XmlTransient
    public Set<Site> getSiteParents() {

        // A new set is built on each call, so changes to it never reach the parents field.
        Set<Site> siteParents = new HashSet<Site>();
        if (parents != null) {
            for (DistributionSite distSiteParent : parents) {
                siteParents.add(distSiteParent);
            }
        }

        return siteParents;
    }

    /**
     * Get the amount of time for delaying the alerts.
     * 
     * @return Amount of time for delaying the alerts.
     */
    @XmlElement(nillable = true)
    public Integer getAlertDelayPeriod() {
        return alertDelayPeriod;
    }

    /**
     * Set the amount of time for delaying the alerts.
     * 
     * @param alertDelayPeriod
     *            Amount of time for delaying the alerts.
     */
    public void setAlertDelayPeriod(Integer alertDelayPeriod) {
        this.alertDelayPeriod = alertDelayPeriod;
    }

    /**
     * Gets the attached titles and corresponding delivery statuses to this
     * site.
     * 
     * @return Attached titles and status.
     */
    @JsonIgnore
    @XmlTransient
    public Set<TrackingSiteTitle> getTrackingSiteTitles() {
        return trackingSiteTitles;
    }

    /**
     * Set the attached titles and corresponding delivery statuses to this site.
     * 
     * @param trackingSiteTitles
     *            Attached titles and status.
     */
    public void setTrackingSiteTitles(Set<TrackingSiteTitle> trackingSiteTitles) {
        this.trackingSiteTitles = trackingSiteTitles;
    }

    /**
     * Method {@inheritDoc}.
     */
    @Override
    public int hashCode() {

        // Only the Site part of the state feeds the hash, matching equals, which adds nothing
        // beyond a class check.
        int result = super.hashCode();
        return result;
    }

    /**
     * Method {@inheritDoc}.
     */
    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        // Runs before the class check; if Site.equals rejects null, obj is never null when
        // getClass is called on it.
        if (!(super.equals(obj))) {
            return false;
        }

        // An exact class match is required, so a Site of another subclass with equal base fields
        // is still unequal.
        if (getClass() != obj.getClass()) {
            return false;
        }

        return true;
    }

    @Override
    public int compareTo(TrackingSite o) {
        // Ordering ignores case, so "Alpha" and "alpha" compare as 0 and a TreeSet keeps only one
        // of them, even though equals may call them different.
        return this.getName().compareToIgnoreCase(o.getName());
    }
}
