package com.ericsson.cms.sites.core.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds Master Title Distribution Status
 *
 */
public class MasterTitleDistStatus
{
	private long masterTitleId;
	private List<DistributionStatus> distributionStatus;

	/**
	 * Constructs MasterTitleDistStatus object with masterTitleId and distributionStatus
	 * @param masterTitleId
	 * @param status
	 */
	public MasterTitleDistStatus(long masterTitleId, DistributionStatus status)
	{
		this.masterTitleId = masterTitleId;
		// The list always starts with exactly one entry, the status from the constructor, which
		// may be null since it is not checked.
		this.distributionStatus = new ArrayList<DistributionStatus>();
		this.distributionStatus.add(status);
	}

	/**
	 * @return the masterTitleId
	 */
	public long getMasterTitleId()
	{
		return this.masterTitleId;
	}

	/**
	 * @return the distributionStatus
	 */
	public List<DistributionStatus> getDistributionStatus()
	{
		// Returns the live list, not a copy, so callers that add or remove entries change this
		// object's state directly.
		return distributionStatus;
	}

	/**
	 * Adds a distribution status for this master title.
	 * @param status
	 */
	public void addStatus(DistributionStatus status)
	{
		// Duplicates and nulls are appended as given.
		this.distributionStatus.add(status);
	}
}
