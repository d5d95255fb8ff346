package com.ericsson.cms.epgmgmt.entity;

import java.io.Serializable;

/**
 * Search criteria of the job list: the partner and its type, optionally one task (-1 means all
 * tasks), a status and a date range in milliseconds (0 means unset).
 */
public class JobFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long partnerId;
	private String partnerType;
	private Long taskId = -1L;
	private String status;
	private long startDate;
	private long endDate;

	public JobFilter(Long partnerId, String partnerType) {
		this.partnerId = partnerId;
		this.partnerType = partnerType;
	}

	public Long getPartnerId() {
		return partnerId;
	}

	public String getPartnerType() {
		return partnerType;
	}

	public Long getTaskId() {
		return taskId;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId == null ? -1L : taskId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setDate(long startDate, long endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public long getStartDate() {
		return startDate;
	}

	public long getEndDate() {
		return endDate;
	}
}
