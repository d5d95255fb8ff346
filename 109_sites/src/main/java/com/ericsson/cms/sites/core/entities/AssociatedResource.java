package com.ericsson.cms.sites.core.entities;

import java.io.Serializable;

/**
 * A workflow resource (or a whole resource group when no resource id is set) that a distribution
 * site uses for distribution (type ASSOCIATED) or whose state it follows (type MONITORED).
 * Persisted in table SITES_RESOURCE.
 */
public class AssociatedResource implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String ASSOCIATED = "ASSOCIATED";
	public static final String MONITORED = "MONITORED";

	private Long id;
	private DistributionSite distributionSite;
	private String groupName;
	private Long resourceId;
	private String type = ASSOCIATED;

	public AssociatedResource() {
	}

	public AssociatedResource(String groupName, Long resourceId, String type) {
		this.groupName = groupName;
		this.resourceId = resourceId;
		this.type = type;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public DistributionSite getDistributionSite() {
		return distributionSite;
	}

	public void setDistributionSite(DistributionSite distributionSite) {
		this.distributionSite = distributionSite;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * Null when the whole group is meant.
	 */
	public Long getResourceId() {
		return resourceId;
	}

	public void setResourceId(Long resourceId) {
		this.resourceId = resourceId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
