/*
 * Passes the location of an arrived metadata file and an asset ID to the PMM service, which maps
 * the metadata to titles. The handler turns the resulting map status into a status text on an ack
 * response. It also always copies the mapped titles onto the response. For duplicate assets it
 * also extracts asset IDs and names from the service's duplicate description.
 */
package com.sysavio.watchpoint.pmm.communication.handlers;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandler;
import com.sysavio.watchpoint.pmm.core.IPMMService;
import com.sysavio.watchpoint.pmm.core.MetadataMapInfo;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

public class UpdateTitleMessageHandler implements MessageHandler{

	/**
	 * Response keys and the three fixed status texts sent back to the workflow.
	 */
	private static final String DUPLICATE_ASSETS = "duplicateAssets";
	private static final String DUPLICATE_ASSET_IDS = "duplicateAssetIds";
	private static final String METADATA_PATH = "filePath";
	private static final String ASSET_ID = "assetId";
	private static final String SOURCE_COMPONENT_NAME = "sourceComponentName";
	private static final String SOURCE_ENTITY_NAME = "sourceEntityName";
	private static final String SOURCEID = "sourceId";
	private static final String STATUS = "status";
	private static final String MAP_RESPONSE_STATUS_MAPPED = "Map Successful";
	private static final String MAP_RESPONSE_STATUS_NOTMAPPED = "Manual Mapping Required";
	private static final String MAP_RESPONSE_STATUS_DUPLICATE_ASSETS = "Manual Asset Mapping Required";
	private static final String MAPPED_TITLES = "mappedTitles";
	
	public UpdateTitleMessageHandler() {}

	@Transactional
	@Override
	public WorkflowMessage handleMessage(WorkflowMessage message) throws Exception {

		// sourceEntityName is optional, unlike the other source fields, and may reach the service
		// as null.
		Util.validateRequired(message, 
			METADATA_PATH, 
			ASSET_ID, 
			SOURCE_COMPONENT_NAME,
			SOURCEID);

		String	metadataFilePath = Util.getStringValueTrimmed(message, METADATA_PATH);
		Long 	assetId = Util.getLongValue(message, ASSET_ID);
		String	componentName = Util.getStringValueTrimmed(message, SOURCE_COMPONENT_NAME);
		String	entityName = Util.getStringValueTrimmed(message, SOURCE_ENTITY_NAME);
		String	sourceId = Util.getStringValueTrimmed(message, SOURCEID);		
		
		IPMMService service = ServiceRegistry.getDefault().lookup(IPMMService.class);
		// The service call does the mapping; this handler only reads the returned status,
		// duplicate text and mapped titles.
		MetadataMapInfo mapInfo = service.metadataArrived(metadataFilePath, assetId, true, componentName, entityName, sourceId);

		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();
		WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);

		// TITLES_NOT_FOUND and DUPLICATE_ASSETS_FOUND get their own texts; any other status is
		// reported as mapped.
		if (mapInfo.getStatus() == MetadataMapInfo.Status.TITLES_NOT_FOUND) {

			response.putValue(STATUS, MAP_RESPONSE_STATUS_NOTMAPPED);
		}
		else if (mapInfo.getStatus() == MetadataMapInfo.Status.DUPLICATE_ASSETS_FOUND) {

			response.putValue(STATUS, MAP_RESPONSE_STATUS_DUPLICATE_ASSETS);
			
			// The duplicate assets text ends with a bracketed path whose entries are
			// separated by '|'. The part between the first and the last bar is passed
			// on as the asset IDs, the part after the last bar up to ']' as the asset names.
			
			String duplicateAssets = mapInfo.getDuplicateAssets();
			
			int firstBarIndex = duplicateAssets.indexOf("|");
			if (firstBarIndex != -1) {				
				
				int lastBarIndex = duplicateAssets.lastIndexOf("|");
				if (lastBarIndex != -1) {
					
					// Math.min keeps the start index from passing the end when only one bar
					// exists. For "[p|1,2|N]" the IDs are "1,2" and the names "N". For "[p|N]"
					// both bars are at index 2, so the IDs come out empty instead of throwing.
					String assetIdsList = duplicateAssets.substring(Math.min(firstBarIndex + 1, lastBarIndex), lastBarIndex);
					response.putValue(DUPLICATE_ASSET_IDS, assetIdsList);  
					
					int bracketIndex = duplicateAssets.lastIndexOf("]");
					if (bracketIndex != -1) {
						
						String assetNameList = duplicateAssets.substring(lastBarIndex + 1, bracketIndex);
						response.putValue(DUPLICATE_ASSETS, assetNameList);
					}					
				}
				
			}			
			
		}
		else {
			response.putValue(STATUS, MAP_RESPONSE_STATUS_MAPPED);
		}
		// Mapped titles are added in every branch, including the unmapped and duplicate ones.
		response.putValue(MAPPED_TITLES, mapInfo.getMappedTitles());

		return response;
	}

}
