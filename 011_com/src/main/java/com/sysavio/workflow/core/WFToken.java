package com.sysavio.workflow.core;

import java.io.Serializable;
import java.util.Date;

/**
 * A process token as a search returns it: the node it stands at, its times, its error and its
 * operational status (the ordinal of a {@link ProcessStatus}).
 */
public class WFToken implements Serializable {

	private static final long serialVersionUID = 1L;

	private String nodeName;
	private Date startTime;
	private Date endTime;
	private Date errorTime;
	private String errorComment;
	private int operationalStatus;

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Date getErrorTime() {
		return errorTime;
	}

	public void setErrorTime(Date errorTime) {
		this.errorTime = errorTime;
	}

	public String getErrorComment() {
		return errorComment;
	}

	public void setErrorComment(String errorComment) {
		this.errorComment = errorComment;
	}

	public int getOperationalStatus() {
		return operationalStatus;
	}

	public void setOperationalStatus(int operationalStatus) {
		this.operationalStatus = operationalStatus;
	}
}
