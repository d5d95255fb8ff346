/*
 * Asks for the provider partner of one export task, answered by PartnerResult, the same result
 * type GetPartnerAction uses.
 */
package com.ericsson.cms.epgmgmt.shared;

public class GetProviderForExportTaskAction implements Action<PartnerResult> {

	private long exportTaskId;

	/**
	 * The export task id stays zero until it is set.
	 */
	public GetProviderForExportTaskAction() {}

	public GetProviderForExportTaskAction(long exportTaskId) {
		this.exportTaskId = exportTaskId;
	}

	public long getExportTaskId() {
		return exportTaskId;
	}

	public GetProviderForExportTaskAction setExportTaskId(long exportTaskId) {
		this.exportTaskId = exportTaskId;
		return this;
	}
}
