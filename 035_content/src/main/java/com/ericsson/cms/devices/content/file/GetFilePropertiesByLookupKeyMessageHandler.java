package com.ericsson.cms.devices.content.file;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Handler for Get File Properties by Lookup Key request messages.
 * <pre><code>
 * FMM_STO Standard Metadata Manager                      Device
 * | Get File Properties by Lookup Key (Asset :: ManagerItem)  --> | &lt;= Retrieves File properties by using Asset asset Lookup key
 * | Get File Properties by Lookup Key (Asset :: ManagerItem)  --> | &lt;= Receives File properties response
 * </code></pre>
 */
public class GetFilePropertiesByLookupKeyMessageHandler extends
		AbstractGetFilePropertiesMessageDispatcher {

	/**
	 * The XML tag name of the "titleId" parameter.
	 */
	private static final String TITLE_ID = "titleId";

	/**
	 * The XML tag name of the "assetId" parameter.
	 */
	private static final String ASSET_ID = "assetId";

	/**
	 * The XML tag name of the "lookupKey" parameter.
	 */
	private static final String LOOKUP_KEY = "lookupKey";

	/**
	 * The XML tag name of the "result" parameter.
	 */
	private static final String RESULT = "result";

	/**
	 * The only declared constructor on this class.
	 * 
	 * @param conf
	 *            Dispatcher configuration object
	 * @param destination
	 *            Messaging and sending endpoint configuration object
	 */
	public GetFilePropertiesByLookupKeyMessageHandler(
			IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ericsson.cms.devices.content.file.
	 * AbstractGetFilePropertiesMessageDispatcher#getFile(com.sysavio.workflow
	 * .message.WorkflowMessage)
	 */
	@Override
	@Transactional
	protected File getFile(WorkflowMessage request) {
		// All three parameters must be present before any lookup; the title and asset are resolved
		// only after this check passes.
		Util.validateRequired(request, new String[] { TITLE_ID, ASSET_ID, LOOKUP_KEY });
		long titleId = Util.getLongValue(request, TITLE_ID);
		long assetId = Util.getLongValue(request, ASSET_ID);
		String lookupKey = Util.getStringValueTrimmed(request, LOOKUP_KEY);
		Title title = getTitle(titleId);
		Asset asset = getAsset(title, assetId);
		// A lookup key is resolved against a container asset, so a File asset is rejected here
		// rather than searched.
		if (asset instanceof File) {
			throw new RuntimeException("The asset[" + assetId + "] in title["
					+ titleId
					+ "] is a file, cannot get file properties by lookup key.");
		}
		// The result may be null when no file under the asset has this key; generateResponse
		// reports that case as FAILED.
		return getTitleManager().getFileWithLookupKey(asset, lookupKey);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ericsson.cms.devices.content.AbstractMessagingDispatcher#
	 * generateResponse(com.sysavio.workflow.message.WorkflowMessage)
	 */
	@Override
	protected WorkflowMessage generateResponse(WorkflowMessage request) {
		WorkflowMessage response = super.generateResponse(request);

		// The base response carries "fileId" only when a file was found; a missing or empty value
		// marks the lookup as failed.
		Object fileId = response.getParameterValue("fileId");
		String result = (fileId == null || fileId.toString().isEmpty()) ? "FAILED"
				: "SUCCESS";
		// The result is added after the base response is built, so it reflects the final parameter
		// set.
		setParameter(response, RESULT, result);
		return response;
	}
}
