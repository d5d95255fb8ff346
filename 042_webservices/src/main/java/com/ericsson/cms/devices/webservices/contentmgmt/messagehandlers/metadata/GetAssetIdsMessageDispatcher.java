/*
 * Answers a request for the asset ids of one title. For each of eight indexed asset-type slots it
 * returns the id of the first asset of that type, or an empty string if there is none. The request
 * is checked in two passes over the same eight slots. The first pass rejects a FILE type in any
 * slot before the title is loaded, so a bad request fails without touching the title or building a
 * reply. The second pass writes one assetId value per slot, so the reply always carries eight
 * assetId entries.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.metadata;

import com.ericsson.cms.devices.webservices.contentmgmt.ContentMessageHelper;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.List;

/**
 * Handles the PMM getAssetIds message;
 * 
 */
public class GetAssetIdsMessageDispatcher extends AbstractMessageHandler {

	/**
	 * Prefix joined with a slot index from 1 to 8 to name the request's type parameters.
	 */
	private static final String ASSET_TYPE_PREFIX	= "assetType";

	/**
	 * Prefix for the reply's id parameters; the id for slot i goes under the assetId name built
	 * with the same index as its type.
	 */
	private static final String ASSET_ID_PREFIX		= "assetId";
    
    @Override
    @Transactional
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
    	String titleIdParameter			= "titleId";
    	String firstAssetTypeParameter	= ASSET_TYPE_PREFIX + "1";

    	// validate the input...
    	validateRequired(message, titleIdParameter, firstAssetTypeParameter);
    	
    	// the file asset type is not supported
		String fileAssetType = Item.ItemType.FILE.name();
		
		// Scans all eight slots, not only the ones that are set, so a FILE type in slot 5 is
		// caught even when slot 2 is empty.
		for (int i = 1; i <= 8; ++i) {
			String assetTypeVar = ContentMessageHelper.getIndexedParameterName(ASSET_TYPE_PREFIX, i);
			String assetType	= Util.getStringValueTrimmed(message, assetTypeVar);
			
			if (fileAssetType.equals(assetType)) {
				throw new RuntimeException(fileAssetType + " asset type is not supported for " + assetTypeVar);
			}
		}

		
    	long titleId = Util.getLongValue(message, titleIdParameter);
    	
    	Title tw = HandlerUtil.getTitle(titleId);
    	
    	// The passed-in response is replaced by a fresh ack built from the request, so anything
    	// the caller put in it is dropped.
    	response = WorkflowMessageFactory.createAckMessage(message);
    	
		for (int i = 1; i <= 8; ++i) {

			String assetTypeVar = ContentMessageHelper.getIndexedParameterName(ASSET_TYPE_PREFIX, i);
			String assetIdVar	= ContentMessageHelper.getIndexedParameterName(ASSET_ID_PREFIX, i);
			String assetType	= Util.getStringValueTrimmed(message, assetTypeVar);
			String assetIdValue = null;
			
			// A slot with no type still gets an empty assetId, which keeps request and reply slots
			// aligned by index.
			if (assetType != null) {
					List<? extends Asset> l = tw.getAssets(assetType);
					if (l.isEmpty()) {
						assetIdValue = "";
					}
					else {
						// Only the first asset of the list is reported; a title with three assets
						// of one type yields just the id of l.get(0).
						assetIdValue = Long.toString(l.get(0).getId());
					}
			}
			else {
				assetIdValue = "";
			}
			
			response.putValue(assetIdVar, assetIdValue);
		}
		
		return response;
    }
}
