/*
 * Attaches a resource to an asset of a title in response to a workflow request. generateResponse
 * checks the titleId and assetId parameters, loads the title and rejects it if it is inactive, and
 * resolves the asset together with that title. It then hands request, title and asset to the
 * subclass's registerTitleAssetResource. Each step uses the result of the one before, and the ack
 * response is built only after registration returns. Subclasses add their own required parameters
 * by overriding validation, and may put extra values on the ack through updateResponseParameters.
 */
package com.ericsson.cms.devices.content.processing;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleAssetResourceManager;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public abstract class
AbstractRegisterTitleAssetResourceMessageDispatcher extends ContentMessageDispatcher {
	
	/**
	 * Parameter keys read from the request; protected so subclasses read the same keys.
	 */
	protected static final String TITLE_ID = "titleId";
	protected static final String ASSET_ID = "assetId";
	
	public AbstractRegisterTitleAssetResourceMessageDispatcher(
			IDispatcherConfiguration conf, IDestination destination) {
		
		super(conf, destination);
	}

	@Override
	@Transactional
	protected WorkflowMessage generateResponse(WorkflowMessage request) {
		
		// The identifiers are checked before any lookup, so a request without them never reaches
		// the title or asset lookups.
		validateRequiredParameters(request);
		Title title = getTitle(request);
		Asset asset = getAsset(request, title);
		
		registerTitleAssetResource(request, title, asset);
		
		// build and fill response object
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
		updateResponseParameters(response, request, title, asset);
		
		return response;
	}

	protected void validateRequiredParameters(WorkflowMessage request) {
		
		Util.validateRequired(request, new String[] {
				TITLE_ID,
				ASSET_ID });
	}

	/**
	 * Retrieve a title based on the id provided via workflow.
	 */
	protected Title getTitle(WorkflowMessage request) {
		
		long titleId = Util.getLongValue(request, TITLE_ID);
		Title title = getTitle(titleId);
		
		// An inactive title is treated as deleted: the request fails with a RuntimeException
		// naming the title id, and nothing is registered against it.
		if(!title.getIsActive()) {
			throw new RuntimeException("The title[" + title.getId() + "] has been deleted.");
		}
		
		return title;
	}
	
	protected Asset getAsset(WorkflowMessage request, Title title) {
		
		long assetId = Util.getLongValue(request, ASSET_ID);
		// The already loaded title is passed to the inherited lookup together with the asset id.
		return getAsset(title, assetId);
	}
	
	protected abstract void registerTitleAssetResource(WorkflowMessage request, Title title, Asset asset);
	
	/**
	 * Hook for subclasses to add values to the ack; it runs after registration, with the request
	 * and the resolved entities available. The default adds nothing.
	 */
	protected void updateResponseParameters(WorkflowMessage response, WorkflowMessage request, Title title, Asset asset) {
		// do nothing
	}
	
	protected ITitleAssetResourceManager getTitleAssetResourceManager() {
		// The manager is looked up from the default service registry on every call rather than
		// held in a field.
		return ServiceRegistry.getDefault().lookup(ITitleAssetResourceManager.class);
	}
}
