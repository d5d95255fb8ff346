/*
 * Pairs UiAudit entries with an int count that is stored as given and never checked against the
 * collection's size.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.Collection;

public class AuditReportResult implements IsSerializable{
	private Collection<UiAudit> auditsList;
	private int totalCount;

	public AuditReportResult() {
	}

	public AuditReportResult(Collection<UiAudit> lists, int totalCount) {
		this.auditsList = lists;
		// Only this constructor turns a null collection into an empty list; the no-arg constructor
		// leaves the field null.
		if (this.auditsList == null)
			this.auditsList = new ArrayList<UiAudit>();

		this.totalCount = totalCount;
	}

	public Collection<UiAudit> getUiAuditsList() {
		return auditsList;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
