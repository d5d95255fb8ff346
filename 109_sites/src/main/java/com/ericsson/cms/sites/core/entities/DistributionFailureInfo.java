/*
 * Pairs a DistributionStatusDetail with a free-text failure reason, which DistributionSiteTitle
 * copies or compares when it records a failure. NO_ERR holds detail NONE and a null reason, and
 * the one-argument constructor defaults the detail to WORKFLOW_FAILURE.
 */
package com.ericsson.cms.sites.core.entities;

public class DistributionFailureInfo {
	public static final DistributionFailureInfo NO_ERR = new DistributionFailureInfo(DistributionStatusDetail.NONE, null);

	private DistributionStatusDetail failureDetail;
	private String failureReason;
	
	public DistributionFailureInfo(String failureReason) {
		this(DistributionStatusDetail.WORKFLOW_FAILURE, failureReason);
	}


	public DistributionFailureInfo(DistributionStatusDetail failureDetail, String failureReason) {
		this.failureDetail = failureDetail;
		this.failureReason = failureReason;
	}

	public DistributionStatusDetail getFailureDetail() {
		return failureDetail;
	}
	
	public void setFailureDetail(DistributionStatusDetail failureDetail) {
		this.failureDetail = failureDetail;
	}

	public String getFailureReason() {
		return failureReason;
	}
	
	public void setFailureReason(String failureReason) {
		this.failureReason = failureReason;
	}
	
}
