/*
 * Registers a still image for an asset of a title. On top of the base titleId and assetId checks
 * it also requires imagePath. It then passes the trimmed path and both ids to the title asset
 * resource manager.
 */
package com.ericsson.cms.devices.content.processing;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

public class RegisterStillImageMessageDispatcher extends AbstractRegisterTitleAssetResourceMessageDispatcher {

	private static final String IMAGE_PATH = "imagePath";
	
	public RegisterStillImageMessageDispatcher(IDispatcherConfiguration conf,
			IDestination destination) {
		
		super(conf, destination);
	}

	@Override
	protected void validateRequiredParameters(WorkflowMessage request) {
		
		// Calling super keeps the titleId and assetId checks; without it those parameters would
		// not be validated here.
		super.validateRequiredParameters(request);
		
		Util.validateRequired(request, new String[] {
				IMAGE_PATH });
	}
	
	@Override
	protected void registerTitleAssetResource(WorkflowMessage request,
			Title title, Asset asset) {
		
		long titleId = title.getId();
		long assetId = asset.getId();
		
		String imagePath = Util.getStringValueTrimmed(request, IMAGE_PATH);
		
		// The third argument is passed as null; only the two ids and the image path are supplied.
		getTitleAssetResourceManager()
			.registerStillImage(titleId, assetId, null, imagePath);
	}
}
