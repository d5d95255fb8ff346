/*
 * Base for dispatchers that act on one asset of one title. The transactional generateResponse
 * validates titleId and assetId, loads the title, fetches the asset using that title and assetId,
 * then hands all three to the subclass's performAssetOperation. Each step is an overridable
 * method. Helpers build field XPaths either through the metadata service's alias translation or
 * from a fixed custom-field pattern.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

public abstract class AbstractAssetMessageDispatcher extends ContentMessageDispatcher {

	
	protected static final String TITLE_ID = "titleId";
	protected static final String ASSET_ID = "assetId";
	
	private static final String CUSTOM_FIELD_XPATH_PREFIX = "/Fields/CustomFields/CustomField[@name=";
	private static final String CUSTOM_FIELD_XPATH_SUFFIX = "]/@value";

	public AbstractAssetMessageDispatcher(IDispatcherConfiguration conf,
			IDestination destination) {
		super(conf, destination);
	}

	/**
	 * Runs inside a transaction, starting one if none is active.
	 */
	@Override
	@Transactional
	protected WorkflowMessage generateResponse(WorkflowMessage request) {		
		// The static helper still calls instance methods on the dispatcher, so subclass overrides
		// of each step take effect.
		return invokeGenerateResponse(this, request);
	}

	protected void validateRequiredParameters(WorkflowMessage request) {   		
		Util.validateRequired(request, new String[] {TITLE_ID, ASSET_ID});   		
	}    	
	
	protected long getTitleId(WorkflowMessage request) {
		return Util.getLongValue(request, TITLE_ID);
	}
	
	protected long getAssetId(WorkflowMessage request) {
		return Util.getLongValue(request, ASSET_ID);
	}
	
	protected Title getTitle(WorkflowMessage request) {
		return getTitle(getTitleId(request));
	}
			
	protected Asset getAsset(WorkflowMessage request, Title title) {
		return getAsset(title, getAssetId(request));
	}
	
	protected abstract WorkflowMessage performAssetOperation(WorkflowMessage request, Title title, Asset asset);
	
	protected String getFieldXPath(String fieldName) {
		String xpath = getMetadataService().translateXPath(fieldName);
		// An alias the metadata service cannot translate yields null and is rejected here, with
		// the alias named in the error.
		if(xpath == null)
			throw new RuntimeException("Field alias["+fieldName+"] is not configured to an ECMF XPath.");
		return xpath; 
	}
	
	protected String getCustomFieldXPath(String customFieldName) {
		// The name is inserted as given, with no quotes added. For example, "'rating'" gives
		// "/Fields/CustomFields/CustomField[@name='rating']/@value".
		return CUSTOM_FIELD_XPATH_PREFIX + customFieldName + CUSTOM_FIELD_XPATH_SUFFIX;
	}

    
	private static final WorkflowMessage invokeGenerateResponse(AbstractAssetMessageDispatcher dispatcher, WorkflowMessage request) {
		dispatcher.validateRequiredParameters(request);
		// The title must be loaded before the asset, because getAsset takes the title as input.
		Title title = dispatcher.getTitle(request);
		Asset asset = dispatcher.getAsset(request, title);
		return dispatcher.performAssetOperation(request, title, asset);
	}
	

	
}
