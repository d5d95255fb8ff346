/*
 * Carries one site between the Sites screens and the service over GWT RPC, holding its identity
 * and hierarchy (id, parent, children flag), its distribution and export settings, its failure
 * handling, its status plug-ins, and the choice lists the edit form offers. Every field is a plain
 * field with a getter and a setter, with no checks, defaults or derived values. Any reference
 * field that is never set therefore stays null, while the primitive flags stay false. Boxed
 * numbers and the Boolean let an unset value stand apart from zero or false. compareTo gives the
 * display order by name.
 */
package com.ericsson.cms.sites.ui.client.entities;

import com.ericsson.cms.scheduling.ui.client.data.UIJob;
import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;
import java.util.Map;

/**
 * A site (logical, distribution, media path distribution or tracking) as the Sites screens show
 * and edit it. The distribution fields are used by distribution sites only, alertDelayPeriod by
 * distribution and tracking sites.
 */
public class UISite implements IsSerializable, Comparable<UISite> {

	private Integer id;
	private String name;
	private UISiteType type;
	/**
	 * Primitive flags such as active and shared default to false when never set, unlike the boxed
	 * fields below.
	 */
	private boolean active;
	private String externalId;
	private String description;
	private boolean hasChildren;
	private Integer parentId;
	private boolean shared;
	/**
	 * Boxed, so null is a third state besides true and false; unboxing it in a condition throws
	 * NullPointerException.
	 */
	private Boolean partialOfferDistribution;
	private List<String> fileLookupKeys;
	private String metadataFormat;
	private UIDistributionOption distributionOption;
	private UIJob timerJob;
	private String distTemplateName;
	private String associatedGroupName;
	private Map<String, String> distConfParams;
	private String exportPluginName;
	private Map<String, String> exportConfParams;
	private Long associatedResourceId;
	private Integer alertDelayPeriod;
	/**
	 * Ids of the sites this one depends on, kept apart from nonSelectableSites, which holds the
	 * ids that may not be chosen here.
	 */
	private List<Integer> dependsOnSites;
	private UIActionOnFailureOption actionOnFailure;
	/**
	 * Boxed like alertDelayPeriod and retryWaitTime, so an unset value is null rather than 0, and
	 * arithmetic on it must check for null first.
	 */
	private Integer retryAttempt;
	private Integer retryWaitTime;
	private UICISMode cisMode;
	private UISitePartner sitePartner;
	/**
	 * Distribution status and deployment status each have their own plug-in field with separate
	 * accessors, and neither falls back to the other.
	 */
	private UIStatusPlugin distUiStatusPlugin;
	private UIStatusPlugin deplUiStatusPlugin;
	private List<Integer> nonSelectableSites;
	private List<String> allMetadataFormats;
	private List<String> allFileLookupKeys;
	/**
	 * Holds whole UISite objects, each with its own lists, so serializing a site also sends every
	 * site in this list.
	 */
	private List<UISite> allDistributionSites;
	private List<UITemplateInfo> allTemplatesInfo;
	private List<UIExportPluginInfo> allExportPluginsInfo;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public UISiteType getType() { return type; }
	public void setType(UISiteType type) { this.type = type; }
	public boolean isActive() { return active; }
	public void setActive(boolean active) { this.active = active; }
	public String getExternalId() { return externalId; }
	public void setExternalId(String externalId) { this.externalId = externalId; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	/**
	 * The flag is only what a caller stored through setHasChildren; nothing here derives it from
	 * other sites or from parentId.
	 */
	public boolean hasChildren() { return hasChildren; }
	public void setHasChildren(boolean hasChildren) { this.hasChildren = hasChildren; }
	public Integer getParentId() { return parentId; }
	public void setParentId(Integer parentId) { this.parentId = parentId; }
	/** A tracking site with more than one parent distribution site. */
	public boolean isShared() { return shared; }
	public void setShared(boolean shared) { this.shared = shared; }
	public Boolean isPartialOfferDistribution() { return partialOfferDistribution; }
	public void setPartialOfferDistribution(Boolean partialOfferDistribution) { this.partialOfferDistribution = partialOfferDistribution; }
	/**
	 * The list and map getters hand back the stored object itself, not a copy, so a caller's edits
	 * change this site.
	 */
	public List<String> getFileLookupKeys() { return fileLookupKeys; }
	public void setFileLookupKeys(List<String> fileLookupKeys) { this.fileLookupKeys = fileLookupKeys; }
	public String getMetadataFormat() { return metadataFormat; }
	public void setMetadataFormat(String metadataFormat) { this.metadataFormat = metadataFormat; }
	public UIDistributionOption getDistributionOption() { return distributionOption; }
	public void setDistributionOption(UIDistributionOption distributionOption) { this.distributionOption = distributionOption; }
	public UIJob getTimerJob() { return timerJob; }
	public void setTimerJob(UIJob timerJob) { this.timerJob = timerJob; }
	public String getDistTemplateName() { return distTemplateName; }
	public void setDistTemplateName(String distTemplateName) { this.distTemplateName = distTemplateName; }
	public String getAssociatedGroupName() { return associatedGroupName; }
	public void setAssociatedGroupName(String associatedGroupName) { this.associatedGroupName = associatedGroupName; }
	public Map<String, String> getDistConfParams() { return distConfParams; }
	public void setDistConfParams(Map<String, String> distConfParams) { this.distConfParams = distConfParams; }
	public String getExportPluginName() { return exportPluginName; }
	public void setExportPluginName(String exportPluginName) { this.exportPluginName = exportPluginName; }
	public Map<String, String> getExportConfParams() { return exportConfParams; }
	public void setExportConfParams(Map<String, String> exportConfParams) { this.exportConfParams = exportConfParams; }
	public Long getAssociatedResourceId() { return associatedResourceId; }
	public void setAssociatedResourceId(Long associatedResourceId) { this.associatedResourceId = associatedResourceId; }
	public Integer getAlertDelayPeriod() { return alertDelayPeriod; }
	public void setAlertDelayPeriod(Integer alertDelayPeriod) { this.alertDelayPeriod = alertDelayPeriod; }
	public List<Integer> getDependsOnSites() { return dependsOnSites; }
	public void setDependsOnSites(List<Integer> dependsOnSites) { this.dependsOnSites = dependsOnSites; }
	public UIActionOnFailureOption getActionOnFailure() { return actionOnFailure; }
	public void setActionOnFailure(UIActionOnFailureOption actionOnFailure) { this.actionOnFailure = actionOnFailure; }
	public Integer getRetryAttempt() { return retryAttempt; }
	public void setRetryAttempt(Integer retryAttempt) { this.retryAttempt = retryAttempt; }
	public Integer getRetryWaitTime() { return retryWaitTime; }
	public void setRetryWaitTime(Integer retryWaitTime) { this.retryWaitTime = retryWaitTime; }
	public UICISMode getCisMode() { return cisMode; }
	public void setCisMode(UICISMode cisMode) { this.cisMode = cisMode; }
	public UISitePartner getSitePartner() { return sitePartner; }
	public void setSitePartner(UISitePartner sitePartner) { this.sitePartner = sitePartner; }
	public UIStatusPlugin getDistUiStatusPlugin() { return distUiStatusPlugin; }
	public void setDistUiStatusPlugin(UIStatusPlugin distUiStatusPlugin) { this.distUiStatusPlugin = distUiStatusPlugin; }
	public UIStatusPlugin getDeplUiStatusPlugin() { return deplUiStatusPlugin; }
	public void setDeplUiStatusPlugin(UIStatusPlugin deplUiStatusPlugin) { this.deplUiStatusPlugin = deplUiStatusPlugin; }
	/** Sites that may not be chosen as depends-on sites of this one (they depend on it). */
	public List<Integer> getNonSelectableSites() { return nonSelectableSites; }
	public void setNonSelectableSites(List<Integer> nonSelectableSites) { this.nonSelectableSites = nonSelectableSites; }
	/** Choice lists of the site form, filled by the service when the site is read for editing. */
	public List<String> getAllMetadataFormats() { return allMetadataFormats; }
	public void setAllMetadataFormats(List<String> allMetadataFormats) { this.allMetadataFormats = allMetadataFormats; }
	public List<String> getAllFileLookupKeys() { return allFileLookupKeys; }
	public void setAllFileLookupKeys(List<String> allFileLookupKeys) { this.allFileLookupKeys = allFileLookupKeys; }
	public List<UISite> getAllDistributionSites() { return allDistributionSites; }
	public void setAllDistributionSites(List<UISite> allDistributionSites) { this.allDistributionSites = allDistributionSites; }
	public List<UITemplateInfo> getAllTemplatesInfo() { return allTemplatesInfo; }
	public void setAllTemplatesInfo(List<UITemplateInfo> allTemplatesInfo) { this.allTemplatesInfo = allTemplatesInfo; }
	public List<UIExportPluginInfo> getAllExportPluginsInfo() { return allExportPluginsInfo; }
	public void setAllExportPluginsInfo(List<UIExportPluginInfo> allExportPluginsInfo) { this.allExportPluginsInfo = allExportPluginsInfo; }

	/** Sites are listed by name, ignoring case; a site without a name comes first. */
	public int compareTo(UISite other) {
		// A null name on either side counts as the empty string, which sorts before any non-empty
		// name.
		String a = name == null ? "" : name;
		String b = other.name == null ? "" : other.name;
		// Case is ignored, so "beta" against "Alpha" compares 'b' with 'a' and gives a positive
		// result. Names that differ only in case compare equal, so a sorted set keeps just one of
		// them, and other must not be null.
		return a.compareToIgnoreCase(b);
	}
}
