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
 * Request message handler for dispatching Get File Info request messages and generating the corresponding reply messages.
 * 
 * <pre><code>
 * Encoder                                                  FMM_STO Metadata Manager
 * | Get File Info ~~~~~~~~~~~~~~~~~~~~~~ &gt; | (optional)
 * | ~~~~~~~~~~~~~~~~~~~ Get File Info Response |
 * </code></pre>
 */
public class GetOriginalFilePropertiesMessageDispatcher extends AbstractGetFilePropertiesMessageDispatcher {

	private static final String TITLE_ID = "titleId";
	private static final String ASSET_ID = "assetId";

	/**
	 * The only declared constructor on this class.
	 * 
	 * @param conf
	 *          Dispatcher configuration object
	 * @param destination
	 *          Messaging and sending endpoint configuration object
	 */
	public GetOriginalFilePropertiesMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ericsson.cms.devices.content.file.AbstractGetFilePropertiesMessageDispatcher#getFile(com.sysavio.workflow.message.WorkflowMessage)
	 */
	@Override
	@Transactional
	protected File getFile(WorkflowMessage request) {
		// Both parameters are required; assetId names a parent asset, not the file itself.
		Util.validateRequired(request, new String[] { TITLE_ID, ASSET_ID });
		long titleId = Util.getLongValue(request, TITLE_ID);
		long assetId = Util.getLongValue(request, ASSET_ID);
		Title title = getTitle(titleId);
		Asset asset = getAsset(title, assetId);
		// The original file is searched among the children of an asset, so passing a file asset is
		// an error.
		if (asset instanceof File) {
			throw new RuntimeException("The asset[" + assetId + "] in title[" + titleId + "] is a file, cannot get original file properties.");
		}
		File file = null;
		// The first direct descendant marked original wins; if none is marked, null is returned.
		for (File currentFile : asset.getDirectDescendantFiles()) {
			if (currentFile.isOriginal()) {
				file = currentFile;
				break;
			}
		}
		return file;
	}

}
