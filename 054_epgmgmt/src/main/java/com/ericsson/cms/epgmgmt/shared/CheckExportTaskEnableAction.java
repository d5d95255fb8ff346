/*
 * Request asking, through a BooleanResult, whether an export task may be enabled for a pair of
 * provider ids, one primary and one additional.
 */
package com.ericsson.cms.epgmgmt.shared;

public class CheckExportTaskEnableAction implements Action<BooleanResult> {

	private String primaryProviderId;

	private String additionalProviderId;

	public CheckExportTaskEnableAction() {
	}

	/**
	 * Goes through the chained setters and ignores their return values; nothing checks the ids, so
	 * either may be null.
	 */
	public CheckExportTaskEnableAction(String pProviderId, String aProviderId) {
		setPrimaryProviderId(pProviderId);
		setAdditionalProviderId(aProviderId);
	}

	public String getPrimaryProviderId() {
		return primaryProviderId;
	}

	public CheckExportTaskEnableAction setPrimaryProviderId(String primaryProviderId) {
		this.primaryProviderId = primaryProviderId;
		return this;
	}

	public String getAdditionalProviderId() {
		return additionalProviderId;
	}

	public CheckExportTaskEnableAction setAdditionalProviderId(String additionalProviderId) {
		this.additionalProviderId = additionalProviderId;
		return this;
	}

}
