/*
 * Updates a title from a content file through the title ingest service. It keeps the inherited
 * required-value check and supplies only the ingest step, which reads assetPath and titleId and
 * calls the service with the action source for the request.
 */
package com.ericsson.cms.devices.content.ingest;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestException;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestResult;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Updates the specified title using content file.
 *
 */
public class UpdateTitleForContentMessageDispatcher extends AbstractContentIngestMessageDispatcher {

	/**
	 * Creation of an instance.
	 * 
	 * @param conf
	 * @param destination
	 */
	public UpdateTitleForContentMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	/**
	 * Merge the title using content file
	 */
	@Override
	protected TitleIngestResult performIngest(WorkflowMessage request) {
		String assetPath = Util.getStringValueTrimmed(request, ASSET_PATH);
		long titleId = Util.getLongValue(request, TITLE_ID);
		TitleIngestResult result = null;
		try {
			// This call takes no asset id, unlike the one in the asset-level dispatcher.
			result = getIngestService().updateTitleForContent(assetPath, titleId, getActionSource(request));
		} catch (TitleIngestException e) {
			String msg = "Failed to update title[" + titleId + "] for content file: " + assetPath + ", error: "
					+ e.getLocalizedMessage();
			// Service failures surface as an unchecked exception carrying the title id, the path
			// and the cause.
			throw new RuntimeException(msg, e);
		}
		return result;
	}
}
