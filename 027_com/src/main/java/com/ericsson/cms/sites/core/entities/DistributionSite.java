/*
 * A distribution-site entity, mapped to XML as the root element "distributionSite", that extends
 * Site. It holds one LogicalSite parent and a lazily created TreeSet of TrackingSite children, and
 * exposes both through the generic getSiteParents and getSiteChildren views, which build fresh
 * sets on every call. File lookup keys are stored as a single comma-joined string and split back
 * into a list on read. Equality and hashing defer to Site, with equals adding an exact-class
 * check, while compareTo orders sites by name ignoring case. Most relationship and configuration
 * getters are @XmlTransient, so they stay out of the XML form.
 */
package com.ericsson.cms.sites.core.entities;

import com.ericsson.cms.scheduler.entities.Job;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name = "distributionSite")
public class DistributionSite extends Site implements Comparable<DistributionSite> {

    private static final long serialVersionUID = -6462042194756033513L;

    private String metadataFormat;
    /**
     * Backing store for the file lookup keys, joined with commas; null when there are no keys.
     */
    private String commaSeparatedFileLookupKeys;
    private DistributionOption distributionOption;
    private Integer alertDelayPeriod;
    private String distTemplateName;
    private String associatedGroupName;
    //Distribution Configuration Parameters
    private Map<String, String> distConfParams;
    //Export Plugins' Configuration Parameters
    private String exportPluginName;
    private Map<String, String> exportConfParams;

    private Long associatedResourceId;

    private LogicalSite parent;
    private Set<TrackingSite> children;
    private Set<DistributionSiteTitle> distributionSiteTitles;
    /**
     * Ids of sites this one depends on, as returned by ISiteManager.getDependsOnSites.
     */
    private List<Integer> dependsOnSites;
    private Job timerJob;
    
    public void setChildren(final Set<TrackingSite> children) {
        this.children = children;
    }

    /**
     * Creates the TreeSet on first add, so children follow TrackingSite's natural ordering, and a
     * child that compares equal to an existing one is not added.
     */
    public void addChild(final TrackingSite child) {
        if (this.children == null) {
            this.children = new TreeSet<TrackingSite>();
        }
        this.children.add(child);
    }

    /**
     * Returns false both when no set exists yet and when the child was not present.
     */
    public boolean removeChild(final TrackingSite child) {
        boolean result = false;
        if (this.children != null) {
            result = this.children.remove(child);
        }
        return result;
    }

    /**
     * Empties an existing set but leaves a null set null, so getChildren may still return null
     * afterwards.
     */
    public void clearChildren() {
        if (this.children != null) {
            this.children.clear();
        }
    }

    @XmlTransient
    public Set<TrackingSite> getChildren() {
        return this.children;
    }

    @Override
    @XmlTransient
    public Set<Site> getSiteChildren() {
        // Copies into a new set on every call, so adding to the result does not change children;
        // the result is never null, just empty when there are no children.
        Set<Site> siteChildren = new TreeSet<Site>();
        if (this.children != null) {
            for (TrackingSite trackingSiteChild : this.children) {
                siteChildren.add(trackingSiteChild);
            }
        }
        return siteChildren;
    }

    public void setParent(final LogicalSite parent) {
        this.parent = parent;
    }

    @XmlTransient
    public LogicalSite getParent() {
        return this.parent;
    }

    @Override
    @XmlElement(nillable = true)
    public SiteType getType() {
        // The type is fixed by the class rather than stored, so every instance reports
        // DISTRIBUTION.
        return SiteType.DISTRIBUTION;
    }

    @Override
    @XmlTransient
    public Set<Site> getSiteParents() {
        // Holds at most one element, since a distribution site has a single LogicalSite parent.
        final Set<Site> parents = new HashSet<Site>();
        if (this.parent != null) {
            parents.add(this.parent);
        }
        return parents;
    }

    @XmlTransient
    public Set<DistributionSiteTitle> getDistributionSiteTitles() {
        return distributionSiteTitles;
    }

    public void setDistributionSiteTitles(Set<DistributionSiteTitle> distributionSiteTitles) {
        this.distributionSiteTitles = distributionSiteTitles;
    }

    @XmlElement(nillable = true)
    public String getMetadataFormat() {
        return metadataFormat;
    }

    public void setMetadataFormat(String metadataFormat) {
        this.metadataFormat = metadataFormat;
    }

    /**
     * Splits on commas, so "a,b" gives [a, b], and "a,b," also gives [a, b] because split drops
     * trailing empty strings. A null or empty string gives null, not an empty list. The list from
     * Arrays.asList is fixed-size, so add or remove on it throws UnsupportedOperationException.
     */
    @XmlTransient
    public List<String> getFileLookupKeys() {
    	if (commaSeparatedFileLookupKeys != null && !commaSeparatedFileLookupKeys.isEmpty()) {
	    	String[] fileLookupKeysArray = commaSeparatedFileLookupKeys.split(",");
	    	return Arrays.asList(fileLookupKeysArray);
    	}
    	return null;
    }

    /**
     * Joins the keys with commas, so ["a", "b"] is stored as "a,b". A null or empty list stores
     * null, so reading it back gives null. Keys must not contain commas, or they come back split
     * into several keys.
     */
    public void setFileLookupKeys(List<String> fileLookupKeys) {
    	if (fileLookupKeys != null && !fileLookupKeys.isEmpty()) {
	    	StringBuffer sb = new StringBuffer();
	    	boolean firstTime = true;
	    	for (String key : fileLookupKeys) {
	    		if(firstTime) {
	    			firstTime = false;
	    		} else {
	    			sb.append(",");
	    		}
	    		sb.append(key);
	    	}
	    	this.commaSeparatedFileLookupKeys = sb.toString();
    	} else {
    		this.commaSeparatedFileLookupKeys = null;
    	}
    }

    /**
     * Protected access to the raw joined string, hidden from XML like the list view.
     */
    @XmlTransient
    protected String getCommaSeparatedFileLookupKeys() {
		return commaSeparatedFileLookupKeys;
	}

	protected void setCommaSeparatedFileLookupKeys(String commaSeparatedFileLookupKeys) {
		this.commaSeparatedFileLookupKeys = commaSeparatedFileLookupKeys;
	}

	@XmlElement(nillable = true)
    public DistributionOption getDistributionOption() {
        return distributionOption;
    }

    public void setDistributionOption(DistributionOption distributionOption) {
        this.distributionOption = distributionOption;
    }

    @XmlElement(nillable = true)
    public Integer getAlertDelayPeriod() {
        return alertDelayPeriod;
    }

    public void setAlertDelayPeriod(Integer alertDelayPeriod) {
        this.alertDelayPeriod = alertDelayPeriod;
    }
    public String getDistTemplateName() {
        return distTemplateName;
    }

    public void setDistTemplateName(String distTemplateName) {
        this.distTemplateName = distTemplateName;
    }

    @XmlTransient
    public Map<String, String> getDistConfParams() {
        return distConfParams;
    }

    public void setDistConfParams(Map<String, String> distConfParams) {
        this.distConfParams = distConfParams;
    }

    @XmlTransient
    public String getExportPluginName() {
        return exportPluginName;
    }

    public void setExportPluginName(String exportPluginName) {
        this.exportPluginName = exportPluginName;
    }

    @XmlTransient
    public Map<String, String> getExportConfParams() {
        return exportConfParams;
    }

    public void setExportConfParams(Map<String, String> exportConfParams) {
        this.exportConfParams = exportConfParams;
    }

    @XmlTransient
    public Long getAssociatedResourceId() {
        return associatedResourceId;
    }

    public void setAssociatedResourceId(Long associatedResourceId) {
        this.associatedResourceId = associatedResourceId;
    }
 
    @XmlTransient
	public Job getTimerJob() {
		return timerJob;
	}

    public void setTimerJob(Job timerJob) {
		this.timerJob = timerJob;
	}
    
    /**
     * Returns Site's hash unchanged, which stays consistent with equals because equals only
     * narrows Site's equality.
     */
    @Override
    public int hashCode() {
		int result = super.hashCode();
		return result;
	}

    public String getAssociatedGroupName() {
        return associatedGroupName;
    }

    public void setAssociatedGroupName(String associatedGroupName) {
        this.associatedGroupName = associatedGroupName;
    }
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		// Site's equality runs first; the exact-class check then keeps a DistributionSite from
		// equalling any other Site subclass that super.equals accepts.
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		return true;
	}

	@Override
    public int compareTo(DistributionSite o) {
        // Case-insensitive, so names "Alpha" and "ALPHA" compare as 0, and a TreeSet of
        // DistributionSite keeps only one of them. A null name throws NullPointerException.
        return getName().compareToIgnoreCase(o.getName());
    }

	public List<Integer> getDependsOnSites() {
		return dependsOnSites;
	}

	public void setDependsOnSites(List<Integer> dependsOnSites) {
		this.dependsOnSites = dependsOnSites;
	}
}
