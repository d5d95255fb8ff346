/*
 * Lists the content files of a title asset that the title ingest service reports as unmapped. Both
 * titleId and assetId must be present. They are read as Long values and passed to the service. The
 * returned file path list is then written onto an ack twice: as a count under fileCount and as a
 * CSV string under filePaths.
 */
package com.ericsson.cms.devices.content.ingest;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ingest.TitleAssetMapping;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestException;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public class GetUnmappedContentForTitleAssetMessageDispatcher extends TitleIngestMessageDispatcher {
	
	/**
	 * Response keys; both are filled from the same file path list of the service result.
	 */
	private static final String FILE_COUNT = "fileCount";
	private static final String FILE_PATHS = "filePaths";

	public GetUnmappedContentForTitleAssetMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	/**
	 * {@inheritDoc}
	 */
	@Transactional
	@Override
	protected WorkflowMessage generateResponse(WorkflowMessage request) {
		Util.validateRequired(request, TITLE_ID, ASSET_ID);
		Long titleId = Util.getLongValue(request, TITLE_ID);
		Long assetId = Util.getLongValue(request, ASSET_ID);
		
		TitleAssetMapping result = null;
		try {
			result = getIngestService().getUnmappedContentForTitleAsset(titleId, assetId);
		} catch (TitleIngestException e) {
			// The wrapping exception names the asset and the title and keeps the service error as
			// its cause.
			String msg = "Failed to get unmapped content for asset [" + assetId + "] in title ["+titleId+"], error: " + e.getLocalizedMessage();
			throw new RuntimeException(msg, e);
		}
		
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
		response.putValue(FILE_COUNT, getCount(result.getFilePaths()));
		response.putValue(FILE_PATHS, getCSVString(result.getFilePaths()));

		return response;
	}
}
