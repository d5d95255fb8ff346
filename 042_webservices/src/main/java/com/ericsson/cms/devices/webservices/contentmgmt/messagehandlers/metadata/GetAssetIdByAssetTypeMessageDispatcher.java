package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.metadata;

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
 * Processes the GetAssetIdByAssetTypeRequest and generates the response.
 * <p>
 * The request contains the titleId and assetType attributes which represents
 * the Catalog Title and the Catalog Asset being referred to. 
 * </p>
 * <p>
 * The response contains the assetId attribute, which contains the id of the first (if any) occurrence of the 
 * specified assetType in the catalog title being referred. 
 * </p>
 * 
 */
public class GetAssetIdByAssetTypeMessageDispatcher extends
		AbstractMessageHandler {

    private static final String ASSET_TYPE = "assetType";
    private static final String ASSET_ID = "assetId";
    

	@Override
	@Transactional
	protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response)
			throws Exception {
		validateRequired(request, "titleId", ASSET_TYPE);
		long titleId = Util.getLongValue(request, "titleId");

		String  assetType = Util.getStringValueTrimmed(request, ASSET_TYPE);
		
        // The check is case-sensitive and runs after trimming, so only the exact upper-case "FILE"
        // is refused.
        if(Item.ItemType.FILE.name().equals(assetType)) {
            throw new RuntimeException(Item.ItemType.FILE.name() + " asset type is not supported.");        	
        }
        
		Title title = HandlerUtil.getTitle(titleId);
	    List<Asset> assets = title.getAssets(assetType);
	    // Only the first asset of the type is reported, in the order getAssets returns them; an
	    // empty list gives "" rather than an error.
	    String assetId = assets.isEmpty()? "" : Long.toString(assets.get(0).getId());

	    // create and init the response message
		response = WorkflowMessageFactory.createAckMessage(request);
		response.putValue(ASSET_ID, assetId);

		return response;
	}
}
