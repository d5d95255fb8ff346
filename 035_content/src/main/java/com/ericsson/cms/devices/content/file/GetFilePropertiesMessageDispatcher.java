package com.ericsson.cms.devices.content.file;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Request message handler for dispatching Get File Properties request messages
 * and generating the corresponding reply messages. <b>busiEventName</b>:
 * Get File Properties
 * <pre><code>
 * If FMM_STO needs current metadata for an Asset from Media Controller
 * | Get File Properties ~~~~~~~~~~~~~~~~~~~~~~ &gt; | (optional)
 * | ~~~~~~~~~~~~~~~~~~~ Get File Properties Response |
 * </code></pre>
 */
public class GetFilePropertiesMessageDispatcher extends			
																												AbstractGetFilePropertiesMessageDispatcher {

	/**
	 * Tag names read from the request; both must be present for validation to pass.
	 */
	private static final String TITLE_ID = "titleId";
	private static final String FILE_ASSET_ID = "fileId";

	/**
	 * The only declared constructor on this class.
	 * 
	 * @param conf Dispatcher configuration object
	 * @param destination Messaging and sending endpoint configuration object
	 */
	public GetFilePropertiesMessageDispatcher(IDispatcherConfiguration conf,
																						IDestination destination) {
		super(conf, destination);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ericsson.cms.devices.content.file.AbstractGetFilePropertiesMessageDispatcher#getFile(com.sysavio.workflow.message.WorkflowMessage)
	 */
	@Override
	@Transactional
	protected File getFile(WorkflowMessage request) {
		// Validation runs first, so the numeric reads below never see a missing parameter.
		Util.validateRequired(request, new String[] { TITLE_ID, FILE_ASSET_ID });
		long titleId = Util.getLongValue(request, TITLE_ID);
		long fileAssetId = Util.getLongValue(request, FILE_ASSET_ID);
		Title title = getTitle(titleId);
		// The fileId here names the file asset directly, with no lookup through a parent asset.
		File file = getFileAsset(title, fileAssetId);
		return file;
	}
}
