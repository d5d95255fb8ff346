package com.ericsson.cms.sites.core.entities;

import java.util.Set;

/**
 * Class encapsulating active and inactive sites as result of a targeting.
 * <p>
 * Resulting active sites (usable for further targeting steps) and inactive
 * sites (not usable).
 * </p>
 */
public class TargetResult {

    /** Active sites (usable for further targeting). */
    private Set<Site> activeSites;

    /** Inactive sites (not usable for further targeting). */
    private Set<Site> inactiveSites;

    /**
     * Constructor.
     * <p>
     * Instantiates an instance of {@link TargetResult} with the given active
     * and inactive sites.
     * </p>
     * 
     * @param activeSites
     *            Usable sites.
     * @param inactiveSites
     *            Not usable sites.
     */
    public TargetResult(Set<Site> activeSites, Set<Site> inactiveSites) {

        // The sets are stored as given, not copied, so later changes by the caller show through
        // here and null stays null.
        this.activeSites = activeSites;
        this.inactiveSites = inactiveSites;
    }

    /**
     * Get Active Sites.
     * <p>
     * Getter for the property active sites.
     * </p>
     * 
     * @return Active sites.
     */
    public Set<Site> getActiveSites() {
        // Returns the stored set itself; changes made through it alter this result.
        return activeSites;
    }

    /**
     * Set Active Sites.
     * <p>
     * Setter for the property active sites.
     * </p>
     * 
     * @param activeSites
     *            New value of the property.
     */
    public void setActiveSites(Set<Site> activeSites) {
        this.activeSites = activeSites;
    }

    /**
     * Get Inactive Sites.
     * <p>
     * Getter for the property inactive sites.
     * </p>
     * 
     * @return Inactive sites.
     */
    public Set<Site> getInactiveSites() {
        // Returns the stored set itself, which may be null if null was passed in.
        return inactiveSites;
    }

    /**
     * Set Inactive Sites.
     * <p>
     * Setter for the property inactive sites.
     * </p>
     * 
     * @param inactiveSites
     *            New value of the property.
     */
    public void setInactiveSites(Set<Site> inactiveSites) {
        this.inactiveSites = inactiveSites;
    }
}
