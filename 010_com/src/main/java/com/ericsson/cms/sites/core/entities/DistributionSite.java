package com.ericsson.cms.sites.core.entities;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Distribution sites contain the configuration of the distribution plugin and
 * the metadata plugin to be used during distribution for all tracking site
 * children contained in this site.
 * 
 */
public class DistributionSite extends Site {

	private static final long serialVersionUID = -6462042194756033513L;

	private String metadataFormat;
	private String commaSeparatedFileLookupKeys;
	private DistributionOption distributionOption;
	private Integer alertDelayPeriod;

	private String distTemplateName;
	private Map<String, String> distConfParams;

	private String exportPluginName;
	private Map<String, String> exportConfParams;

	private Long associatedResourceId;

	private LogicalSite parent;
	private Set<TrackingSite> children;

	/**
	 * Sets the children set
	 * 
	 * @param children a set of {@link TrackingSite} instances, representing the new
	 *                 children
	 */
	public void setChildren(Set<TrackingSite> children) {

		this.children = children;
	}

	/**
	 * Adds a {@link TrackingSite} child to the local children set. If the set is
	 * currently <code>null</code>, a new set instance will be created.
	 * 
	 * @param site the site to add to the children set.
	 */
	public void addChild(TrackingSite site) {

		if (this.children == null) {
			this.children = new HashSet<TrackingSite>();
		}

		this.children.add(site);
	}

	/**
	 * Removes, if existing, the specified {@link TrackingSite} instance from the
	 * local children set.
	 * 
	 * @param site the {@link TrackingSite} instance to remove from the children
	 *             set.
	 * @return <code>true</code> if an instance was removed from the set,
	 *         <code>false</code> otherwise.
	 */
	public boolean removeChild(TrackingSite site) {

		boolean removed = false;

		if (this.children != null) {
			removed = this.children.remove(site);
		}

		return removed;
	}

	/**
	 * Clears the local children set.
	 */
	public void clearChildren() {

		if (this.children != null) {
			this.children.clear();
		}
	}

	/**
	 * Returns the children set associated with this site.
	 * 
	 * @return the "children" set of the site, or <code>null</code> if no children
	 *         are associated with this site.
	 */
	public Set<TrackingSite> getChildren() {

		return children;
	}

	/**
	 * Returns the children set of the site, allowing the artificial comparison
	 * between children and parents, regardless of the unsharebility of their
	 * underlying types.
	 * 
	 * @return a set of all the children of the site, as {@link Site} objects, or
	 *         an empty set if the site has no children.
	 */
	public Set<Site> getSiteChildren() {

		Set<Site> result = new HashSet<Site>();

		if (this.children != null) {
			for (TrackingSite trackingSite : this.children) {
				result.add(trackingSite);
			}
		}

		return result;
	}

	/**
	 * Sets the {@link LogicalSite} parent of the site, if any.
	 * 
	 * @param parent the {@link LogicalSite} parent of the site, or
	 *               <code>null</code> if no parent is defined.
	 */
	public void setParent(LogicalSite parent) {

		this.parent = parent;
	}

	/**
	 * Returns the parent of this site
	 * 
	 * @return the parent of the site, or <code>null</code> if no parent is
	 *         identified.
	 */
	public LogicalSite getParent() {

		return this.parent;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.ericsson.cms.sites.core.entities.Site#getType()
	 */
	public SiteType getType() {

		return SiteType.DISTRIBUTION;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.ericsson.cms.sites.core.entities.Site#getSiteParents()
	 */
	@Override
	public Set<Site> getSiteParents() {

		Set<Site> result = new HashSet<Site>();

		if (this.parent != null) {
			result.add(this.parent);
		}

		return result;
	}

	public String getMetadataFormat() {

		return metadataFormat;
	}

	public void setMetadataFormat(String metadataFormat) {

		this.metadataFormat = metadataFormat;
	}

	/**
	 * Returns null, not an empty list, when no keys are stored; "a,b" yields a fixed-size list of
	 * "a" and "b".
	 */
	public List<String> getFileLookupKeys() {

		List<String> result = null;

		if ((commaSeparatedFileLookupKeys != null) && !commaSeparatedFileLookupKeys.isEmpty()) {
			result = Arrays.asList(commaSeparatedFileLookupKeys.split(","));
		}

		return result;
	}

	/**
	 * Joins the keys with commas, so a key that itself contains a comma comes back split in two by
	 * getFileLookupKeys; a null or empty list stores null.
	 */
	public void setFileLookupKeys(List<String> fileLookupKeys) {

		if ((fileLookupKeys != null) && !fileLookupKeys.isEmpty()) {
			StringBuffer buffer = new StringBuffer();
			boolean first = true;
			for (String lookupKey : fileLookupKeys) {
				if (first) {
					first = false;
				} else {
					buffer.append(",");
				}

				buffer.append(lookupKey);
			}

			commaSeparatedFileLookupKeys = buffer.toString();
		} else {
			this.commaSeparatedFileLookupKeys = null;
		}
	}

	protected String getCommaSeparatedFileLookupKeys() {

		return commaSeparatedFileLookupKeys;
	}

	/**
	 * Raw comma-joined form of the lookup keys, left unsplit.
	 */
	protected void setCommaSeparatedFileLookupKeys(String commaSeparatedFileLookupKeys) {

		this.commaSeparatedFileLookupKeys = commaSeparatedFileLookupKeys;
	}

	public DistributionOption getDistributionOption() {

		return distributionOption;
	}

	public void setDistributionOption(DistributionOption distributionOption) {

		this.distributionOption = distributionOption;
	}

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

	public Map<String, String> getDistConfParams() {

		return distConfParams;
	}

	public void setDistConfParams(Map<String, String> distConfParams) {

		this.distConfParams = distConfParams;
	}

	public String getExportPluginName() {

		return exportPluginName;
	}

	public void setExportPluginName(String exportPluginName) {

		this.exportPluginName = exportPluginName;
	}

	public Map<String, String> getExportConfParams() {

		return exportConfParams;
	}

	public void setExportConfParams(Map<String, String> exportConfParams) {

		this.exportConfParams = exportConfParams;
	}

	public Long getAssociatedResourceId() {

		return associatedResourceId;
	}

	public void setAssociatedResourceId(Long associatedResourceId) {

		this.associatedResourceId = associatedResourceId;
	}

	/**
	 * Delegates to Site so that hashCode stays consistent with equals, which adds only a class
	 * check.
	 */
	@Override
	public int hashCode() {

		return super.hashCode();
	}

	/**
	 * Equal only when Site equality holds and both objects are of the exact same class, so a
	 * subclass instance never equals a DistributionSite.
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
