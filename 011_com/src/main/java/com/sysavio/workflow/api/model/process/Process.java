package com.sysavio.workflow.api.model.process;

import java.util.Date;

/**
 * A process instance as the API gives it; its status is the name of a {@link ProcessStatus}.
 */
public class Process {

	private String id;
	private String template;
	private String current;
	private String status;
	private String titleId;
	private String providerId;
	private Date startDate;
	private Date endDate;
	private Date errorDate;
	private String errorMessage;

	public String getId() {
		return id;
	}

	/** @return the template's name */
	public String getTemplate() {
		return template;
	}

	/** @return the name of the node the process stands at */
	public String getCurrent() {
		return current;
	}

	public String getStatus() {
		return status;
	}

	public String getTitleId() {
		return titleId;
	}

	public String getProviderId() {
		return providerId;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public Date getErrorDate() {
		return errorDate;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
