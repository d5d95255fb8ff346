/*
 * Answers a request for title list properties with an acknowledgement that carries up to eight
 * property values. It first requires the title list id and the first indexed name parameter. It
 * then loads the list through the inherited getAssetList and walks indexes 1 to 8, looking up the
 * metadata for each name. Each result is converted by getMetadataValue into the matching indexed
 * value parameter, so all eight value slots are written on every successful call.
 */
package com.ericsson.cms.devices.content.titlelist;

import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListMetadata;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public class GetTitleListPropertiesMessageDispatcher extends TitleListMessageDispatcher {
	
	private static final String TITLELIST_ID = "titleListId"; 
	private static final String PROPERTY_NAME_PREFIX = "name";
	private static final String PROPERTY_VALUE_PREFIX = "value";
	private static final int MAX_PROPERTIES = 8;

	// Constructor
	public GetTitleListPropertiesMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	@Transactional
	@Override
	protected WorkflowMessage generateResponse(WorkflowMessage request)	{
		
		// Only the first name is required; names 2 to 8 are optional and simply produce empty
		// values when absent.
		Util.validateRequired(request, TITLELIST_ID, getIndexedParameterName(PROPERTY_NAME_PREFIX, 1));
		
		// Unpack the request
		Long id = Util.getLongValue(request, TITLELIST_ID);
		
		// Retrieve the Title List
		AssetList assetList = getAssetList(id);
		
		// Create the acknowledgement response
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
	
		// For up to 8 name-value pairs
		for (int i = 1; i <= MAX_PROPERTIES; i++) {
			String parameterName = getIndexedParameterName(PROPERTY_NAME_PREFIX, i);
			String name = Util.getStringValueTrimmed(request, parameterName);
			
			// A missing name skips the lookup, and an unknown name yields null metadata; both
			// become "" below.
			AssetListMetadata metadata = name != null ? assetList.getAssetListMetadata(name) : null;
			String value = getMetadataValue(metadata);
			
			parameterName = getIndexedParameterName(PROPERTY_VALUE_PREFIX, i);
			response.putValue(parameterName, value);
		}
	
		return response;
	}

}
