/*
 * Models a distribution site: a Site under at most one LogicalSite parent, with a set of
 * TrackingSite children and the settings that steer distribution to it, such as option, template,
 * export plugin, retry values, dependencies and resource lists. Tree navigation goes through
 * getSiteParents and getSiteChildren, which build fresh sets from the parent and children fields.
 * File lookup keys are stored as one comma-joined string and are split or joined by the list
 * accessors. hashCode and equals defer to Site, with equals adding an exact-class check, while
 * compareTo orders sites by name ignoring case.
 */
package com.ericsson.cms.sites.core.entities;

import com.ericsson.cms.scheduler.entities.Job;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang.StringUtils;

@XmlRootElement(name = "distributionSite")
public class DistributionSite extends Site implements Comparable<DistributionSite>{
	private static final long serialVersionUID = -6462042194756033513L;
	private String metadataFormat;
	/**
	 * Stored form of the file lookup keys, e.g. "k1,k2"; null stands for no keys, which is what
	 * setFileLookupKeys writes for a null or empty list.
	 */
	private String commaSeparatedFileLookupKeys;
	private DistributionOption distributionOption;
	private Integer alertDelayPeriod;
	private String distTemplateName;
	private String associatedGroupName;
	private Map<String, String> distConfParams;
	private String exportPluginName;
	private Map<String, String> exportConfParams;
	private Long associatedResourceId; 
	private CISMode cisMode;
	/**
	 * Links in the site tree; getSiteParents and getSiteChildren expose them as sets of Site.
	 */
	private LogicalSite parent;
	private Set<TrackingSite> children;
	private Set<DistributionSiteTitle> distributionSiteTitles;
	private List<Integer> dependsOnSites;
	private Job timerJob;
	private ActionOnFailureOption actionOnFailure;
	private Integer retryAttempt;
	private Integer retryWaitTime;
	/**
	 * A Boolean, so it can be null as well as true or false.
	 */
	private Boolean partialDependsOnDistribution;
	/**
	 * Both resource lists start empty rather than null, so callers can add to them until a setter
	 * replaces them, possibly with null.
	 */
	private List<AssociatedResource> associatedResources = new ArrayList<AssociatedResource>();
	private List<AssociatedResource> monitoredResources = new ArrayList<AssociatedResource>();
	
	public DistributionSite()
	{
	}

	public void setChildren(Set<TrackingSite> children) {
		this.children = children;
	}
	
	/**
	 * Creates the set lazily as a TreeSet, so children keep their natural order and a child
	 * comparing equal to an existing one is not added again.
	 */
	public void addChild(TrackingSite child) {
		if (this.children == null) {
			this.children = new TreeSet<TrackingSite>();
		}
		this.children.add(child);
	}
	
	/**
	 * Returns false when no set exists yet, the same as when the child is absent.
	 */
	public boolean removeChild(TrackingSite child) {
		if (this.children!=null) {
			return this.children.remove(child);
		}
		return false;
	}
	
	/**
	 * Empties the set in place rather than dropping it; a null set stays null.
	 */
	public void clearChildren() {
		if (this.children!=null) {
			this.children.clear();
		}
	}
	
	@JsonIgnore
	@XmlTransient
	public Set<TrackingSite> getChildren() {
		return this.children;
	}
	
	@Override
	@JsonIgnore
	@XmlTransient
	public Set<Site> getSiteChildren() {
		// Copies the children into a new TreeSet, so changing the result leaves this site
		// untouched, and a site without children yields an empty set, not null.
		Set<Site> siteChildren = new TreeSet<Site>();
		if (this.children!=null) {
			siteChildren.addAll(this.children);
		}
		return siteChildren;
	}
	
	public void setParent(LogicalSite parent) {
		this.parent = parent;
	}
	
	@JsonIgnore
	@XmlTransient
	public LogicalSite getParent() {
		return this.parent;
	}
	
	@Override
	@JsonIgnore
	@XmlElement(nillable=true)
	public SiteType getType() {
		// Fixed value, whatever the fields hold.
		return SiteType.DISTRIBUTION;
	}

	@Override
	@JsonIgnore
	@XmlTransient
	public Set<Site> getSiteParents() {
		// Holds at most one element: the parent when set, otherwise nothing.
		Set<Site> parents = new HashSet<Site>();
		if (this.parent!=null) {
			parents.add(this.parent);
		}
		return parents;
	}
	
	@JsonIgnore
	@XmlTransient
	public Set<DistributionSiteTitle> getDistributionSiteTitles() {
        return distributionSiteTitles;
    }

    public void setDistributionSiteTitles(Set<DistributionSiteTitle> distributionSiteTitles) {
        this.distributionSiteTitles = distributionSiteTitles;
    }

    @XmlElement(nillable=true)
    public String getMetadataFormat() {
		return metadataFormat;
	}

	public void setMetadataFormat(String metadataFormat) {
		this.metadataFormat = metadataFormat;
	}

	@JsonIgnore
    @XmlTransient
	public List<String> getFileLookupKeys() {
		// Splits the stored string on commas, e.g. "k1,k2" gives [k1, k2]; String.split drops
		// trailing empty pieces, so "k1,," gives [k1]. With nothing stored it returns null, not an
		// empty list, and the list from Arrays.asList is fixed-size.
		if (this.commaSeparatedFileLookupKeys!=null 
			&& !this.commaSeparatedFileLookupKeys.isEmpty()) {
			String[] fileLookupKeysArray = this.commaSeparatedFileLookupKeys.split(",");
			return Arrays.asList(fileLookupKeysArray);
		}
		return null;
	}

	public void setFileLookupKeys(List<String> fileLookupKeys) {
		// Joins with commas, e.g. [k1, k2] is stored as "k1,k2"; a null or empty list stores null,
		// so the getter then returns null. A key that contains a comma comes back as two keys.
		if (fileLookupKeys!=null && !fileLookupKeys.isEmpty()) {
			this.commaSeparatedFileLookupKeys = StringUtils.join(fileLookupKeys, ",");
		}
		else {
			this.commaSeparatedFileLookupKeys = null;
		}
	}

	/**
	 * Reads and writes the joined string unchanged, with no split or join.
	 */
	@JsonIgnore
	@XmlTransient
	protected String getCommaSeparatedFileLookupKeys() {
		return commaSeparatedFileLookupKeys;
	}

	protected void setCommaSeparatedFileLookupKeys(String commaSeparatedFileLookupKeys) {
		this.commaSeparatedFileLookupKeys = commaSeparatedFileLookupKeys;
	}

	@XmlElement(nillable=true)
	public DistributionOption getDistributionOption() {
		return distributionOption;
	}
	
	public void setDistributionOption(DistributionOption distributionOption) {
		this.distributionOption = distributionOption;
	}
	
	@XmlElement(nillable=true)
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

	@JsonIgnore
	@XmlTransient
	public Map<String, String> getDistConfParams() {
		return distConfParams;
	}

	public void setDistConfParams(Map<String, String> distConfParams) {
		this.distConfParams = distConfParams;
	}

	@JsonIgnore
    @XmlTransient
	public String getExportPluginName() {
		return exportPluginName;
	}

	public void setExportPluginName(String exportPluginName) {
		this.exportPluginName = exportPluginName;
	}

	@JsonIgnore
	@XmlTransient
	public Map<String, String> getExportConfParams() {
		return exportConfParams;
	}

	public void setExportConfParams(Map<String, String> exportConfParams) {
		this.exportConfParams = exportConfParams;
	}
	
	@JsonIgnore
	@XmlTransient
	public Long getAssociatedResourceId() {
		return associatedResourceId;
	}

	public void setAssociatedResourceId(Long associatedResourceId) {
		this.associatedResourceId = associatedResourceId;
	}
	
    public CISMode getCisMode() {
        return cisMode;
    }

    public void setCisMode(CISMode cisMode) {
        this.cisMode = cisMode;
    }

    @JsonIgnore
	@XmlTransient
	public Job getTimerJob() {
        return timerJob;
    }

    public void setTimerJob(Job timerJob) {
        this.timerJob = timerJob;
    }
    
    @XmlElement(nillable = true)

	/**
	 * Whether a title may go to this site when only some of the sites it depends on distributed it.
	 */
	public Boolean isPartialDependsOnDistribution() {
		return partialDependsOnDistribution;
	}

	public void setPartialDependsOnDistribution(Boolean partialDependsOnDistribution) {
		this.partialDependsOnDistribution = partialDependsOnDistribution;
	}

	/**
	 * The workflow resources (or resource groups) the distribution of this site runs on.
	 */
	@JsonIgnore
	@XmlTransient
	public List<AssociatedResource> getAssociatedResources() {
		return associatedResources;
	}

	public void setAssociatedResources(List<AssociatedResource> associatedResources) {
		this.associatedResources = associatedResources;
	}

	/**
	 * The workflow resources (or resource groups) whose state decides whether the site is online.
	 */
	@JsonIgnore
	@XmlTransient
	public List<AssociatedResource> getMonitoredResources() {
		return monitoredResources;
	}

	public void setMonitoredResources(List<AssociatedResource> monitoredResources) {
		this.monitoredResources = monitoredResources;
	}

	/**
	 * Delegates to Site so hashing stays consistent with equals, which adds only a class check to
	 * Site's equality.
	 */
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	public String getAssociatedGroupName() {
		return associatedGroupName;
	}

	public void setAssociatedGroupName(String associatedGroupName) {
		this.associatedGroupName = associatedGroupName;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Compares exact classes, so a DistributionSite never equals a LogicalSite or a subclass
		// instance even when Site's equality holds.
		if (getClass() != obj.getClass())
			return false;
		return true;
	}

	@Override
	public int compareTo(DistributionSite o) {
		// Orders by name ignoring case, e.g. "alpha" before "Beta". Names that differ only in case
		// compare as 0, so a TreeSet such as the one in LogicalSite.addChild keeps just one of
		// them. A null name on either site throws NullPointerException.
		return this.getName().compareToIgnoreCase(o.getName());
	}

	public List<Integer> getDependsOnSites() {
        return dependsOnSites;
    }

    public void setDependsOnSites(List<Integer> dependsOnSites) {
        this.dependsOnSites = dependsOnSites;
    }

    public ActionOnFailureOption getActionOnFailure() {
        return actionOnFailure;
    }

    public void setActionOnFailure(ActionOnFailureOption actionOnFailure) {
        this.actionOnFailure = actionOnFailure;
    }

    public Integer getRetryAttempt() {
        return retryAttempt;
    }

    public void setRetryAttempt(Integer retryAttempt) {
        this.retryAttempt = retryAttempt;
    }

    public Integer getRetryWaitTime() {
        return retryWaitTime;
    }

    public void setRetryWaitTime(Integer retryWaitTime) {
        this.retryWaitTime = retryWaitTime;
    }

    
}
