package com.ericsson.cms.sites.core.entities.mediapath;

import java.util.HashSet;
import java.util.Set;

/**
 * An MSO which can have a set of overrides defined for a site.
 * 
 */
public class MSO {

    /**
     * Boxed Integer, so null until the MSO is first saved or loaded.
     */
    private Integer id;
    private String msoName;
    /**
     * Back-reference to the owning site, while the site holds this MSO in its msos set, so both
     * sides must be set together to stay consistent.
     */
    private MediapathDistributionSite mediaPathSite;
    /**
     * Held by reference with no copy, so callers that change the returned set change this MSO's
     * overrides; null until set.
     */
    private Set<MSOOverride> msoOverrides;
    private String msoDescription;
    /**
     * The media path sites an administered MSO is assigned to (MSO administration).
     */
    private Set<MediapathDistributionSite> mediaPathSiteSet;

    /**
     * Get the MSO identifier.
     * 
     * @return the id.
     */
    public Integer getId() {
        return id;
    }

    /**
     * Set the MSO identifier.
     * 
     * @param id
     *            the id to set.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Get the MSO name.
     * 
     * @return the msoName.
     */
    public String getMsoName() {
        return msoName;
    }

    /**
     * Set the MSO name.
     * 
     * @param msoName
     *            the msoName to set.
     */
    public void setMsoName(String msoName) {
        this.msoName = msoName;
    }

    /**
     * Get the MediaPath distribution site that this MSO belongs to.
     * 
     * @return the media path site.
     */
    public MediapathDistributionSite getMediaPathSite() {
        return mediaPathSite;
    }

    /**
     * Sets the MediaPath distribution site that this MSO belongs to.
     * 
     * @param mediaPathSite
     *            the media path site to set.
     */
    public void setMediaPathSite(MediapathDistributionSite mediaPathSite) {
        this.mediaPathSite = mediaPathSite;
    }

    /**
     * The overrides which should apply for this MSO.
     * 
     * @return the msoOverrides.
     */
    public Set<MSOOverride> getMsoOverrides() {
        return msoOverrides;
    }

    /**
     * The overrides which should apply for this MSO.
     * 
     * @param msoOverrides
     *            the msoOverrides to set.
     */
    public void setMsoOverrides(Set<MSOOverride> msoOverrides) {
        this.msoOverrides = msoOverrides;
    }

    public String getMsoDescription() {
        return msoDescription;
    }

    public void setMsoDescription(String msoDescription) {
        this.msoDescription = msoDescription;
    }

    public Set<MediapathDistributionSite> getMediaPathSiteSet() {
        return mediaPathSiteSet;
    }

    public void setMediaPathSiteSet(Set<MediapathDistributionSite> mediaPathSiteSet) {
        this.mediaPathSiteSet = mediaPathSiteSet;
    }

    public void addMediaPathSiteSet(MediapathDistributionSite site) {
        if (mediaPathSiteSet == null) {
            mediaPathSiteSet = new HashSet<MediapathDistributionSite>();
        }
        mediaPathSiteSet.add(site);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Leaves out the site and overrides so that printing an MSO never walks the site
        // back-reference or the override set.
        return "MSO [id=" + id + ", msoName=" + msoName + "]";
    }

}
